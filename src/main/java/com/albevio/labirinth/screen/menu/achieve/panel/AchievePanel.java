/*
 * Builds one achievement row: a square icon cell on the left and a wider panel cell on the right,
 * holding a title, a progress bar with a percentage label, and a completion caption. All sizes
 * scale from the screen width. After construction, callers supply the icon with setIcon, the title
 * with setTitle and a percentage with setProgress, then call localize to translate the texts and
 * place the caption. setProgress switches between the in-progress and completed looks, and it
 * reports a completed achievement to the settings under the name recorded by setIcon.
 */
package com.albevio.labirinth.screen.menu.achieve.panel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.TTFFonts;
import com.albevio.labirinth.ui.DistanceFieldLabel;

/**
 * Панель достижения
 */
public class AchievePanel extends Table {

    /**
     * Computed once, when the class loads, from the current screen width. At 1280 px wide this
     * gives 776 by 156; at 1920 it gives 1164 by 234. HEIGHT is also the side of the square icon
     * cell.
     */
    public static final float WIDTH         = Gdx.graphics.getWidth() * 776f / 1280;
    public static final float HEIGHT        = Gdx.graphics.getWidth() * 156f / 1280;

    /**
     * Protected so that subclasses colour their own labels the same way.
     */
    protected static final Color FONT_COLOR = new Color(82 / 255f, 21 / 255f, 2 / 255f, 1);

    /**
     * Holds the right-hand panel content; subclasses add their own actors to it.
     */
    protected Group panelGroup;
    protected Label progressLabel;
    protected ProgressBar progressBar;
    protected Image iconImage;
    /**
     * Region name passed to setIcon, also used as the achievement key in the settings.
     */
    private String achieveName;
    protected Label questLabel;
    protected DistanceFieldLabel completedLabel;
    private DistanceFieldLabel titleLabel;
    private Image topIconImage;
    private Group iconGroup;

    public AchievePanel(){
        // Must come before the init calls, because initPanel measures its padding and positions
        // from getWidth() and getHeight().
        setSize(WIDTH, HEIGHT);
        initIcon();
        initPanel();
    }

    /**
     * Layers actors in the order they are added: the full-size lining, a centred frame, the
     * achievement icon and a "?" label on top. The icon starts with the frame region until setIcon
     * swaps it. Each centred inset at 88% width leaves 0.06 × HEIGHT on each side.
     */
    private void initIcon() {

        iconGroup = new Group();
        iconGroup.setSize(HEIGHT, HEIGHT);
        add(iconGroup).size(HEIGHT, HEIGHT).left();

        Image iconLining = new Image(Images.getInstance().getImage("achieve-menu", "achieve-icon-lining"));
        iconLining.setSize(HEIGHT, HEIGHT);
        iconGroup.addActor(iconLining);

        topIconImage = new Image(Images.getInstance().getImage("achieve-menu", "achieve-icon-top"));
        topIconImage.setSize(HEIGHT * 0.88f, HEIGHT * 0.85f);
        topIconImage.setPosition((iconGroup.getWidth() - topIconImage.getWidth()) / 2f, (iconGroup.getHeight() - topIconImage.getHeight()) / 2f);
        iconGroup.addActor(topIconImage);

        iconImage = new Image(Images.getInstance().getImage("achieve-menu", "achieve-icon-top"));
        iconImage.setSize(HEIGHT * 0.88f, HEIGHT * 0.85f);
        iconImage.setPosition((iconGroup.getWidth() - iconImage.getWidth()) / 2f, (iconGroup.getHeight() - iconImage.getHeight()) / 2f);
        iconGroup.addActor(iconImage);

        Label.LabelStyle lStyle = new Label.LabelStyle();
        lStyle.font = TTFFonts.getInstance().getFont("?", Gdx.graphics.getWidth() / 20);
        lStyle.fontColor = FONT_COLOR;
        questLabel = new Label("?", lStyle);

        // Centred by preferred size, which comes from the single "?" glyph.
        questLabel.setPosition((iconGroup.getWidth() - questLabel.getPrefWidth()) / 2f, (iconGroup.getHeight() - questLabel.getPrefHeight()) / 2f);
        iconGroup.addActor(questLabel);

    }

    /**
     * The panel cell is WIDTH − HEIGHT wide, so icon and panel together span WIDTH. It is 90% of
     * HEIGHT tall.
     */
    private void initPanel() {

        String locale = Lab.getInstance().getLocaleFontName();
        panelGroup = new Group();
        panelGroup.setSize(WIDTH - HEIGHT, HEIGHT * 0.9f);

        // The negative left pad pulls the panel 1% of WIDTH over the icon cell.
        add(panelGroup).size(panelGroup.getWidth(), panelGroup.getHeight()).padLeft(-0.01f * WIDTH);

        Image panelLiningImage = new Image(Images.getInstance().getImage("achieve-menu", "achieve-panel-lining"));
        panelLiningImage.setSize(panelGroup.getWidth(), panelGroup.getHeight());
        panelGroup.addActor(panelLiningImage);

        Image panelTopImage = new Image(Images.getInstance().getImage("achieve-menu", "achieve-panel"));
        panelTopImage.setSize(panelGroup.getWidth() * 0.97f, panelGroup.getHeight() * 0.93f);
        panelTopImage.setPosition((panelGroup.getWidth() - panelTopImage.getWidth()) / 2f, (panelGroup.getHeight() - panelTopImage.getHeight()) / 2f);
        panelGroup.addActor(panelTopImage);

        Table contentTable = new Table();
        // Fills the panel and aligns to the top so the title sits along the upper edge.
        contentTable.setFillParent(true);
        contentTable.top();
        panelGroup.addActor(contentTable);

        //Заголовок
        Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
        titleLabelStyle.font = TTFFonts.getInstance().getFont(Gdx.graphics.getWidth() / 50);
        titleLabelStyle.fontColor = FONT_COLOR;

        titleLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        // At a 1600 px wide screen the scale is 1.
        titleLabel.setFontScale(Gdx.graphics.getWidth() / 1600f);
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.left, Align.left);
        titleLabel.setColor(FONT_COLOR);
        // For these four locales the title gets 2.9% of screen height as top padding instead of
        // 2%.
        if(locale.equals("ch")||locale.equals("hi")||locale.equals("ko")||locale.equals("jp")) {
            contentTable.add(titleLabel).expandX().fillX().left().padLeft(getWidth() * 0.05f).padTop(Gdx.graphics.getHeight() * 0.029f).width(getWidth() * 0.6f);
        } else {
            contentTable.add(titleLabel).expandX().fillX().left().padLeft(getWidth() * 0.05f).padTop(Gdx.graphics.getHeight() * (0.02f)).width(getWidth() * 0.6f);
        }

        //ProgressBar
        Table progressTable = new Table();
        progressTable.left();
        // Extra width of 10% of the panel width leaves room for the percentage label beside the
        // bar.
        progressTable.setSize(ProgressBar.WIDTH + 0.1f * getWidth(), ProgressBar.HEIGHT);
        progressTable.setPosition(getWidth() * 0.05f, getHeight() * 0.15f);
        panelGroup.addActor(progressTable);

        progressBar = new ProgressBar();
        progressBar.setPosition(getWidth() * 0.05f, getHeight() * 0.3f);
        progressTable.add(progressBar);

        //Подпись прогресса в процентах
        Label.LabelStyle lStyle = new Label.LabelStyle();
        // Uses the libGDX default BitmapFont, scaled by screen width / 800.
        lStyle.font = new BitmapFont();
        lStyle.fontColor = FONT_COLOR;
        progressLabel = new Label("", lStyle);
        progressLabel.setFontScale(Gdx.graphics.getWidth() / 800f);

        progressTable.add(progressLabel).padLeft(getWidth() * 0.01f);

        Label.LabelStyle completedLabelStyle = new Label.LabelStyle();
        completedLabelStyle.font = TTFFonts.getInstance().getFont(Gdx.graphics.getWidth() / 40);
        completedLabelStyle.fontColor = FONT_COLOR;

        completedLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        completedLabel.setFontScale(Gdx.graphics.getWidth() / 1600f);
        completedLabel.setColor(FONT_COLOR);
        // Positioned only in localize, once its text exists, because placement uses its preferred
        // width.
        panelGroup.addActor(completedLabel);

    }

    /**
     * localize passes the current title text to translate, so the untranslated source text is set
     * here first.
     */
    public void setTitle(String text){
        titleLabel.setText(text);
    }

    /**
     * The bar and percentage show below 100, and the caption shows at 100 or more. The icon and
     * "?" follow isCompleted, which also counts an achievement already opened in the settings. For
     * example, progress 40 with an opened achievement shows the icon while the bar stays at 40%.
     */
    public void setProgress(int progress){
        progressBar.setProgress(progress);
        progressLabel.setText(progress + "%");
        progressLabel.setPosition(progressBar.getRight() + getWidth() * 0.01f, progressBar.getY());

        progressBar.setVisible(progress < 100);
        progressLabel.setVisible(progress < 100);
        completedLabel.setVisible(progress >= 100);
        iconImage.setVisible(isCompleted());
        questLabel.setVisible(!isCompleted());

        // Needs setIcon to have been called first; otherwise achieveName is null and nothing is
        // recorded.
        if(isCompleted() && achieveName != null){
            Lab.getInstance().sets().openAchieve(achieveName);
        }

    }

    /**
     * The cast holds because an Image built from a TextureRegion gets a TextureRegionDrawable.
     * Changing the region on that drawable keeps the existing actor and its size.
     */
    public void setIcon(String pack, String region){
        TextureRegionDrawable drawable = (TextureRegionDrawable) iconImage.getDrawable();
        achieveName = region;
        drawable.setRegion(Images.getInstance().getImage(pack, region));
    }

    /**
     * The caption's right edge sits 0.4 of its preferred width in from the panel edge, or 0.2 for
     * "az". It is centred vertically, then lowered by 20% of its height.
     */
    public void localize(){
        Localize lc = Lab.getInstance().lc();
        completedLabel.setText(lc.translate("Выполнено!"));
        if(Lab.getInstance().getLocaleFontName().equals("az")){
            completedLabel.setPosition(panelGroup.getWidth() - completedLabel.getPrefWidth()*1.2f, (panelGroup.getHeight() - completedLabel.getPrefHeight()) / 2f - completedLabel.getPrefHeight() * 0.2f);
        }else {
            completedLabel.setPosition(panelGroup.getWidth() - completedLabel.getPrefWidth()*1.4f, (panelGroup.getHeight() - completedLabel.getPrefHeight()) / 2f - completedLabel.getPrefHeight() * 0.2f);
        }
        titleLabel.setText(lc.translate(titleLabel.getText().toString()));
    }

    public boolean isCompleted(){
        return progressBar.getProgress() >= 100 || Lab.getInstance().sets().isAchieveOpened(achieveName);
    }

    public Label getProgressLabel() {
        return progressLabel;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
