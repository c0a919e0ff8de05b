// Stand-in for the UC game SDK (not served by any registry): thrown by a UCGameSdk call made
// without an activity.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() { super("activity is null"); }
}
