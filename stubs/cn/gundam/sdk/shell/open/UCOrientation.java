// Stand-in for the UC game SDK (not served by any registry): the screen orientation in ParamInfo.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
