/*
 * Builds the info screen: a full-screen background, a title, a back button and a centred column
 * holding a developer label, the logo and a version label. Every size comes from the current
 * screen width and height. The constructor adds all actors to the stage inherited from BaseScreen
 * and keeps references to the labels. show() fills in their translated texts before calling the
 * base show. backPressed goes back to the main menu through the Lab singleton.
 */
package com.albevio.labirinth.screen.menu.info;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.menu.ScreenTitle;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;

public class InfoScreen extends BaseScreen {

    /**
     * Kept as fields so localize() can set their texts on every show, after construction has laid
     * them out.
     */
    private Label titleLabel;
    private Label developerLabel;
    private Label versionLabel;

    public InfoScreen(Batch batch) {
        super(batch);

        // Actors are drawn in the order they are added, so the background goes first to sit under
        // everything else.
        initBackground();
        initScreenTitle();
        initBackButton();
        initContent();
        needAd = false;
    }

    private void initBackground() {
        Image background = new Image(Images.getInstance().getImage("common-menu", "background"));
        background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage.addActor(background);
    }

    private void initScreenTitle() {
        ScreenTitle title = new ScreenTitle();
        title.setTextColor(new Color(0.43529412f, 0.08627451f, 0.007843138f, 1.0f));
        stage.addActor(title);
        // The title's label is kept so localize() can set its text later.
        titleLabel = title.getLabel();
    }

    private void initBackButton() {
        ScaleButton backButton = new ScaleButton("common", "back-button");
        backButton.smallButtonSize();
        backButton.asBackButton();
        backButton.addListener(new BackClickListener());
        stage.addActor(backButton);
    }

    private void initContent() {
        Table table = new Table();
        // The height leaves room for the title and two top pads. For example, the y position works
        // out to H - HEIGHT - (H - HEIGHT - 2*PAD) - PAD = PAD, so the table spans from one pad
        // above the bottom to one pad below the title.
        table.setSize(Gdx.graphics.getWidth() * 0.7f, Gdx.graphics.getHeight() - ScreenTitle.HEIGHT - ScreenTitle.TOP_PAD * 2);
        table.setPosition((Gdx.graphics.getWidth() - table.getWidth()) / 2,
                Gdx.graphics.getHeight() - ScreenTitle.HEIGHT - table.getHeight() - ScreenTitle.TOP_PAD);
        // Aligns the rows to the table's top, so the content hangs directly under the title
        // instead of being centred vertically.
        table.top();
        stage.addActor(table);

        // Font scale is relative to an 800-pixel width, so a 1600-pixel-wide screen gives 2.0 and
        // a 400-pixel one gives 0.5.
        float fontScale = ((float)Gdx.graphics.getWidth()) / 800;
        Color labelColor = new Color(0.33333334f, 0.06274510f, 0.0f, 1.0f);

        developerLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        developerLabel.setFontScale(fontScale);
        developerLabel.getStyle().fontColor = labelColor;
        // The row height is 1.5 times the scaled cap height, which leaves space around the capital
        // letters.
        table.add(developerLabel).height(developerLabel.getStyle().font.getCapHeight() * fontScale * 1.5f).expandX().row();

        Image logoImage = new Image(Images.getInstance().getImage("common", "logo"));
        // Keeps the logo's 0.3617 : 0.2015 proportion, shrunk to 80%. On a 1000-pixel-wide screen
        // it is about 289.4 x 161.2.
        logoImage.setSize(Gdx.graphics.getWidth() * 0.3617f * 0.8f, Gdx.graphics.getWidth() * 0.2015f * 0.8f);
        table.add(logoImage).size(logoImage.getWidth(), logoImage.getHeight()).padTop(50).row();

        versionLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        versionLabel.setFontScale(fontScale);
        versionLabel.getStyle().fontColor = labelColor;
        table.add(versionLabel).height(versionLabel.getStyle().font.getCapHeight() * fontScale * 1.5f).padTop(50).expandX().row();

        float iconSize = Gdx.graphics.getWidth() * 0.1296f;
        float iconsPad = Gdx.graphics.getWidth() * 0.04f;
        Table iconsTable = new Table();
        iconsTable.setSize(3 * iconSize + 2 * iconsPad, iconSize);
    }

    @Override
    public void backPressed() {
        Lab.getInstance().showMainMenuScreen();
    }

    @Override
    public void show() {
        // Texts are translated on every show rather than in the constructor, so they follow the
        // locale that is current when the screen appears.
        localize();
        super.show();
    }

    private void localize() {
        Localize lc = Lab.getInstance().lc();

        titleLabel.setText(lc.translate("О нас"));
        developerLabel.setText(lc.translate("Разработчик"));
        String version = "2.0.1";
        // The version is a fixed string appended after the translated label with one space.
        versionLabel.setText(lc.translate("Версия") + " " + version);
    }

    /**
     * Click listener that forwards the OS command given at construction to Lab each time it is
     * clicked.
     */
    static class GoCommandListener extends ClickListener {

        private OSCommands.Command cmd;

        public GoCommandListener(OSCommands.Command cmd) {
            this.cmd = cmd;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Lab.getInstance().sendCommand(cmd);
        }
    }

}
