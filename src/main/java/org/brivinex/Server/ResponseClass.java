/*
 * Plain holder that pairs a follower string with a message string, exposed through getters and
 * setters.
 */
package org.brivinex.Server;

public class ResponseClass {

    String follower;
    String message;

    public String getFollower() {
        return follower;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
