import javax.microedition.lcdui.Graphics;

/**
 * 场景（画面）接口, 由 SportsCanvas 每帧调用。
 */
public interface Scene {

    /** 处理待执行的场景切换 */
    void reloadAssets();

    /** 重置状态 */
    void reset();

    /** 每帧逻辑推进 */
    void tick();

    /** 每帧绘制 */
    void paintScene(Graphics graphics);

    /** 按键处理 */
    void handleInput();

    /**
     * 命令回调; FaceScene 不处理任何命令.
     */
    void onCommand(int command);
}
