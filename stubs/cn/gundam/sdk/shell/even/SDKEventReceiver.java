// Stand-in for the UC game SDK (not served by any registry): base class of the object whose
// @Subscribe methods the stand-in UCGameSdk calls with its events.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
