/*
 * Declares an empty class with no members or behavior.
 */
package org.cocos2dx.aws;

public class PushListenerService {
}
