// Stand-in for the UC game SDK (not served by any registry): the game parameters given to initSdk.
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    private int gameId;
    private UCOrientation orientation = UCOrientation.PORTRAIT;

    public int getGameId() { return gameId; }

    public void setGameId(int gameId) { this.gameId = gameId; }

    public UCOrientation getOrientation() { return orientation; }

    public void setOrientation(UCOrientation orientation) { this.orientation = orientation; }
}
