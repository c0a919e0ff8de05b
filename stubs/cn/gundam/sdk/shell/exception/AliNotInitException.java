// Stand-in for the UC game SDK (not served by any registry): thrown by a UCGameSdk call made
// before initSdk.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException(String message) { super(message); }
}
