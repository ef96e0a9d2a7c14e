// Stand-in for the Facebook SDK's GameRequestDialog, which is not served here: the project only declares a field of it.
package com.facebook.share.widget;

public class GameRequestDialog {
}
