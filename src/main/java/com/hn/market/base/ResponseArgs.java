package com.hn.market.base;

/**
 * A channel's answer to the game: the game's callback name and its argument.
 */
public class ResponseArgs {
	/**
	 * Both fields are final. ChannelExport builds one per request and sends it as message 10000's
	 * obj.
	 */
	private final String callBack;
	private final String args;

	public ResponseArgs(String callBack, String args) {
		this.callBack = callBack;
		this.args = args;
	}

	public String getCallBack() {
		return callBack;
	}

	public String getArgs() {
		return args;
	}
}
