/*
 * Shown while the Images asset manager loads, with a background, a pulsing title, a progress bar
 * and a percentage label. Each render call advances loading one step. Until loading finishes,
 * render draws the background by hand, updates the bar and the label, and calls the base render.
 * When loading finishes, it switches to the screen given to setReturnScreen, or, if none was set,
 * loads the storages and starts the game. dispose releases both atlases and the bar's own atlas.
 */
package com.albevio.labirinth.screen.load;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.TTFFonts;
import com.albevio.labirinth.screen.BaseScreen;

public class LoadingScreen extends BaseScreen {

    private TextureAtlas preloadAtlas;
    private TextureAtlas backgroundAtlas;
    private TextureRegion background;

    /**
     * Null unless setReturnScreen was called, and null selects the first-start path in render.
     */
    private Screen returnScreen;

    private Animation ballAnimation;

    private LoadProgressBar progressBar;

    private Label progressText;

    public LoadingScreen(Batch batch) {
        super(batch);
        preloadAtlas = new TextureAtlas("data/images/preload.pack");
        backgroundAtlas = new TextureAtlas("data/images/common-jpg.pack");
        background = backgroundAtlas.findRegion("background");
        initTitle();
        initProgressText();
        progressBar = new LoadProgressBar();
        progressBar.setPosition((Gdx.graphics.getWidth() - progressBar.getWidth()) / 2, Gdx.graphics.getHeight() * 0.2f);
        stage.addActor(progressBar);

        // needAd is inherited from BaseScreen and is turned off for this screen.
        needAd = false;
    }

    private void initTitle() {
        float width = Gdx.graphics.getWidth() * 0.7046f;
        // The height also scales with screen width, so the title keeps a fixed aspect ratio.
        float height = Gdx.graphics.getWidth() * 0.1578f;
        Image title = new Image(preloadAtlas.findRegion("title"));
        title.setSize(width, height);
        // The origin is set to the centre so the pulse scales around the middle rather than the
        // lower-left corner.
        title.setOrigin(title.getWidth() / 2, title.getHeight() / 2);
        // Pulses between 95% and full size, taking one second each way, forever.
        title.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.95f,0.95f, 1), Actions.scaleTo(1f, 1f, 1))));
        // Places the title's top edge at 85% of the screen height.
        title.setPosition((Gdx.graphics.getWidth() - width) / 2, Gdx.graphics.getHeight() * 0.85f - height);
        stage.addActor(title);
    }

    private void initProgressText() {
        Label.LabelStyle lStyle = new Label.LabelStyle();
        // The font is built only for digits and the percent sign, which are the only characters
        // the label shows.
        lStyle.font        = TTFFonts.getInstance().getFont("1234567890%", Gdx.graphics.getWidth() / 30);
        lStyle.fontColor   = new Color(82f / 255f, 21f / 255f, 2f / 255f, 1f);
        progressText = new Label("0%", lStyle);
        // Centred using the preferred width of the initial 0% text.
        progressText.setPosition((Gdx.graphics.getWidth() - progressText.getPrefWidth()) / 2f,
                Gdx.graphics.getHeight() * 0.13f);
        stage.addActor(progressText);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // update() returns true once every queued asset is loaded. The screen switch happens in
        // that frame, and nothing is drawn for it.
        if(Images.getInstance().getAssets().update()) {
            if(returnScreen != null) {
                Lab.getInstance().setScreen(returnScreen);
            } else {
                Lab.getInstance().loadStorages();
                Lab.getInstance().startGame();
            }
        } else {
            // The background is drawn directly with the batch before super.render runs.
            batch.begin();
            batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            batch.end();
            progressBar.setProgress(Images.getInstance().getAssets().getProgress());

            // Truncates toward zero, so a progress of 0.456 becomes (int) 45.6 = 45%.
            int percent = (int)(100 * Images.getInstance().getAssets().getProgress());
            progressText.setText(percent + "%");

            super.render(delta);
        }
    }

    public void setReturnScreen(Screen returnScreen) {
        this.returnScreen = returnScreen;
    }

    @Override
    public void dispose() {
        super.dispose();
        preloadAtlas.dispose();
        backgroundAtlas.dispose();
        progressBar.dispose();
    }

}
