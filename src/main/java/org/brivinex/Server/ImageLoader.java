/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package org.brivinex.Server;

public class ImageLoader {

}
