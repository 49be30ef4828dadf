/*
 * Callback with one no-argument method, done(), carrying no result or error.
 */
package org.brivinex.Server;

public interface TaskCallback {
	void done();
}
