/*
 * Lets the player set the tilt calibration. Two CalibrateSlider gauges, one of them rotated 90
 * degrees, follow the accelerometer each frame minus a stored offset. A button stores the current
 * readings as the new offset. show copies the saved offsets from Lab.sets() into fields before
 * rendering starts, render moves the sliders before drawing, and the click listener writes both
 * the fields and the settings. The constructor order is required: initCalibrateLabels places the
 * buttonGroup made by initCalibrateButton and reads the position of horizontalSlider from
 * initSliders.
 */
package com.albevio.labirinth.screen.menu.settings.calibrate;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.TTFFonts;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.menu.ScreenTitle;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;
import com.albevio.labirinth.ui.TextScaleButton;

public class CalibrateScreen extends BaseScreen {

    private CalibrateSlider horizontalSlider;
    private CalibrateSlider verticalSlider;
    private Label bottomCalibrateLabel;
    private Label topCalibrateLabel;
    private TextScaleButton calibrateButton;
    private Group buttonGroup;
    private Label titleLabel;

    /**
     * These offsets, in accelerometer units, are subtracted from each reading, so a device held at
     * the calibrated pose shows both gauges at progress 0, which is the centre.
     */
    private float calibrateOffsetX;
    private float calibrateOffsetY;

    public CalibrateScreen(Batch batch) {
        super(batch);

        initBackground();
        initTitle();
        initBackButton();
        initSliders();
        initCalibrateButton();
        initCalibrateLabels();
    }

    private void initBackground() {
        Image background = new Image(Images.getInstance().getImage("common-menu", "background"));
        background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage.addActor(background);
    }

    private void initTitle() {
        ScreenTitle title = new ScreenTitle();
        title.setTextColor(new Color(54.f/255f, 27.f/255f, 190.f/255f, 1.f));
        stage.addActor(title);
        titleLabel = title.getLabel();
    }

    private void initBackButton() {
        ScaleButton backButton = new ScaleButton("common", "back-button");
        backButton.addListener(new BackClickListener());
        backButton.smallButtonSize();
        backButton.asBackButton();
        stage.addActor(backButton);
    }

    private void initSliders() {
        float sliderY = Gdx.graphics.getHeight() * 0.15f;

        verticalSlider = new CalibrateSlider();
        float verticalSliderX = Gdx.graphics.getWidth()/2f - ScreenTitle.WIDTH/2;
        // The Group keeps its default origin at the lower-left corner, so the rotation makes the
        // vertical gauge extend upward from sliderY and to the left of verticalSliderX.
        verticalSlider.setRotation(90);
        verticalSlider.setPosition(verticalSliderX, sliderY);
        stage.addActor(verticalSlider);

        horizontalSlider = new CalibrateSlider();
        // Centres the horizontal gauge using SCREEN_WIDTH from BaseScreen.
        float horizontalSliderX = SCREEN_WIDTH/2f - horizontalSlider.getWidth()/2;
        horizontalSlider.setPosition(horizontalSliderX, sliderY);
        stage.addActor(horizontalSlider);
    }

    private void initCalibrateButton() {
        buttonGroup = new Group();
        buttonGroup.setSize(Gdx.graphics.getWidth() * 0.35f, Gdx.graphics.getWidth()*0.12f);

        Image buttonLining = new Image(Images.getInstance().getImage("common", "calibrate-button-lining"));
        buttonLining.setSize(buttonGroup.getWidth(), buttonGroup.getHeight());
        buttonGroup.addActor(buttonLining);

        // The group is centred vertically and then raised by a quarter of the slider height. The
        // table in initCalibrateLabels later lays the group out again, so this position holds only
        // until that table lays out.
        float calibrateButtonY = (Gdx.graphics.getHeight() - buttonGroup.getHeight())/2 + CalibrateSlider.HEIGHT/4;
        buttonGroup.setPosition((Gdx.graphics.getWidth() - buttonGroup.getWidth())/2, calibrateButtonY);

        Color calibrateLabelColor = new Color(90.f/255f, 11.f/255f, 2.f/255f, 1.0f);

        calibrateButton = new TextScaleButton("common", "calibrate-button", -0.05f);
        calibrateButton.getLabel().setColor(calibrateLabelColor);
        calibrateButton.setFontScale(Gdx.graphics.getWidth()/800f);
        calibrateButton.addListener(new CalibrateClickListener());
        calibrateButton.setSize(buttonGroup.getWidth() * 0.94f, buttonGroup.getHeight()*0.94f);
        // Using 98% of the button width in the x centring shifts the button right by 1% of its
        // width compared with exact centring.
        calibrateButton.setPosition((buttonGroup.getWidth() - calibrateButton.getWidth()*0.98f)/2, (buttonGroup.getHeight() - calibrateButton.getHeight())/2);
        calibrateButton.centerLabel();

        buttonGroup.addActor(calibrateButton);
    }

    private void initCalibrateLabels() {
        Color calibrateLabelColor = new Color(111.f/255f, 22.f/255f, 2.f/255f, 1.0f);
        Label.LabelStyle topBottomLabelStyle = new Label.LabelStyle();
        topBottomLabelStyle.font = TTFFonts.getInstance().getFont(Gdx.graphics.getWidth()/25);
        topBottomLabelStyle.fontColor = calibrateLabelColor;
        topCalibrateLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        bottomCalibrateLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        topCalibrateLabel.setColor(calibrateLabelColor);
        bottomCalibrateLabel.setColor(calibrateLabelColor);
        float fontScale = Gdx.graphics.getWidth()/800f;
        topCalibrateLabel.setFontScale(fontScale);
        bottomCalibrateLabel.setFontScale(fontScale);

        Table buttonTable = new Table();
        // The table is one slider wide and one slider width minus 1.2 slider heights tall, and its
        // bottom sits a fifth of a slider height below the top of the horizontal gauge. Its cells
        // align to the top and each one expands, which spreads the top label, the button and the
        // bottom label over that height.
        buttonTable.setSize(CalibrateSlider.WIDTH, CalibrateSlider.WIDTH - CalibrateSlider.HEIGHT*1.2f);
        buttonTable.top();
        buttonTable.setPosition((Gdx.graphics.getWidth() - buttonTable.getWidth())/2, horizontalSlider.getTop() - CalibrateSlider.HEIGHT/5);
        stage.addActor(buttonTable);

        buttonTable.add(topCalibrateLabel).expand().row();
        buttonTable.add(buttonGroup).size(buttonGroup.getWidth(), buttonGroup.getHeight()).expand().row();
        buttonTable.add(bottomCalibrateLabel).expand();
    }

    @Override
    public void backPressed() {
        Lab.getInstance().showSettingsScreen();
    }

    @Override
    public void render(float delta) {

        updateSliders();

        super.render(delta);
    }

    private void updateSliders() {
        // The accelerometer is read only on Android; on other platforms the gauges keep their last
        // progress, which starts at 0. For example, a Y reading of -2 and an X reading of 1 with
        // zero offsets give horizontal progress 2 and vertical progress 1.
        if(Gdx.app.getType() == Application.ApplicationType.Android) {
            float dx = -Gdx.input.getAccelerometerY();
            float dy = Gdx.input.getAccelerometerX();

            horizontalSlider.setProgress(dx - calibrateOffsetX);
            verticalSlider.setProgress(dy - calibrateOffsetY);
        }
    }

    @Override
    public void show() {
        // The text and the saved offsets are set before super.show, so the first rendered frame
        // already uses both.
        localize();
        loadCalibrateProgress();
        super.show();
    }

    private void loadCalibrateProgress() {
        calibrateOffsetX = Lab.getInstance().sets().getCalibrateDx();
        calibrateOffsetY = Lab.getInstance().sets().getCalibrateDy();
    }

    private void localize() {
        Localize lc = Lab.getInstance().lc();
        titleLabel.setText(lc.translate("Калибровка"));
        topCalibrateLabel.setText(lc.translate("Выберите положение"));
        bottomCalibrateLabel.setText(lc.translate("и зафиксируйте его"));
        calibrateButton.setText(lc.translate("Задать"));
    }

    class CalibrateClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Uses the same axis mapping as updateSliders: Y negated for the horizontal gauge and
            // X for the vertical one. As a result, right after a click both gauges are driven
            // toward 0 until the device moves.
            calibrateOffsetX = -Gdx.input.getAccelerometerY();
            calibrateOffsetY = Gdx.input.getAccelerometerX();
            Lab.getInstance().sets().setCalibrateProgress(calibrateOffsetX, calibrateOffsetY);
        }
    }
}
