/*
 * Holds the result and message strings of the avatar upload reply.
 */
package com.zalralor.aoe.activity.settings;

class UpdateResult {

	public String result;
	public String msg;
}
