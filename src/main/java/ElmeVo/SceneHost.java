/*
 * Lets a scene register with its canvas and ask about soft keys and buffering.
 */
package ElmeVo;

public interface SceneHost
{
	void setScene(SceneBase scene);
	boolean hasSoftKeys();
	boolean enableBuffer(boolean enable);
}
