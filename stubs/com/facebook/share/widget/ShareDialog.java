// Stand-in for the Facebook SDK: only the type that this project declares.
package com.facebook.share.widget;

public class ShareDialog {
}
