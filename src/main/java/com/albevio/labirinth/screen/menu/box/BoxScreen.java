/*
 * Builds the box selection menu: a background, a back button, a sliding row of box buttons shown
 * four at a time, a page indicator, and next and previous arrows. The slide control holds the row.
 * The pager's act derives the active page from the slide position, and the arrows poll the pager
 * every 0.1 seconds so they show only when a move is possible; each arrow click jumps four boxes.
 * Box time, progress and new flag are refreshed from storage on each show. resetScreen clears the
 * stage and repeats the constructor's build order.
 */
package com.albevio.labirinth.screen.menu.box;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.game.NewArrow;
import com.albevio.labirinth.screen.menu.Pager;
import com.albevio.labirinth.screen.menu.SlideControl;
import com.albevio.labirinth.screen.menu.box.button.BoxButton;
import com.albevio.labirinth.screen.menu.level.NoConnectionDialog;
import com.albevio.labirinth.ui.ScaleButton;

public class BoxScreen extends BaseScreen {
    private BoxStorage boxStorage;
    private Array<BoxButton> boxButtons = new Array<>();
    private NoConnectionDialog noConnDialog;
    private DownloadPackDialog downloadDialog;
    private Pager boxPager;
    private int boxPageCount;
    private SlideControl slideControl;

    public BoxScreen(Batch batch) {
        super(batch);
        initBackground();
        initBackButton();
        // The pager is built before the slide control it reads; this works because its act only
        // runs once the stage acts, and by then loadBoxStorage has set slideControl.
        initPager();
        loadBoxStorage();

        NewArrow newArrow = new NewArrow();
        newArrow.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden on the last page: with 3 pages it shows on pages 1 and 2 only.
                        newArrow.setVisible(boxPager.getActivePage() < boxPager.getPageCount());
                    }
                })
        )));
        newArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The slide position counts single boxes, so four steps move one full page of
                // four.
                for (int i = 0; i < 4; i++) {
                    slideControl.nextPage();
                }
            }
        });
        stage.addActor(newArrow);

        NewArrow prevArrow = new NewArrow();
        prevArrow.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        prevArrow.setVisible(boxPager.getActivePage() > 1);
                    }
                })
        )));
        prevArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                for (int i = 0; i < 4; i++) {
                    slideControl.prevPage();
                }
            }
        });
        prevArrow.setOrigin(Align.center);
        // The forward arrow art is turned half a turn about its center and placed near the left
        // edge, a fifth of its width in.
        prevArrow.setRotation(180);
        prevArrow.setX(prevArrow.getWidth() * 0.2f);
        stage.addActor(prevArrow);
    }

    private void loadBoxStorage() {
        boxStorage = Lab.getInstance().boxStorage();
        // Four boxes and five equal gaps fill 97% of the screen width, so each gap d = (0.97*W -
        // 4*BoxButton.WIDTH)/5.
        float distanceBetweenBoxes = (Gdx.graphics.getWidth() * 0.97f - BoxButton.WIDTH * 4) / 5;
        Table boxTable = new Table();
        boxTable.setHeight(BoxButton.HEIGHT);
        float boxX = distanceBetweenBoxes;
        // This empty cell's d/2 plus each button's d/2 padding on every side puts the first box d
        // from the row start and keeps d between neighbors, matching the gap above.
        boxTable.add().padLeft(distanceBetweenBoxes / 2);
        for (BoxConfig config : boxStorage.getConfigs()) {
            BoxButton boxButton = new BoxButton(this);
            boxButtons.add(boxButton);
            boxButton.setBoxConfig(config);
            boxTable.add(boxButton).size(boxButton.getWidth(), boxButton.getHeight()).pad(distanceBetweenBoxes / 2);
            boxButton.setX(boxX);
            boxX += boxButton.getWidth() + distanceBetweenBoxes;
        }
        boxTable.add().padLeft(distanceBetweenBoxes / 2);

        slideControl = new SlideControl();
        // One scroll step is a box plus its gap, so each step moves exactly one box.
        slideControl.setScrollSize(BoxButton.WIDTH + distanceBetweenBoxes);
        slideControl.setSize(Gdx.graphics.getWidth() * 0.97f, boxTable.getHeight());
        slideControl.setWidget(boxTable);
        slideControl.setPosition((Gdx.graphics.getWidth() - slideControl.getWidth()) / 2, (Gdx.graphics.getHeight() - slideControl.getHeight()) / 2);
        stage.addActor(slideControl);
    }

    @Override
    public void show() {
        // Refreshing before super.show lets progress made in a level appear on return without
        // rebuilding the buttons.
        updateBoxButtons();
        super.show();
    }

    private void updateBoxButtons() {
        for (BoxButton boxButton : boxButtons) {
            String boxName = boxButton.getBoxConfig().boxUnicalName;
            boxButton.setTime(boxStorage.getBoxTime(boxName));
            boxButton.setProgress(boxStorage.getOpenedLevelCount(boxName), boxStorage.getLevelCount(boxName));
            boolean isBoxNew = Lab.getInstance().sets().isBoxNew(boxName);
            boxButton.setNewButton(isBoxNew);
        }
    }

    private void initBackground() {
        Image background = new Image(Images.getInstance().getImage("common-menu", "background"));
        background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage.addActor(background);
    }

    private void initBackButton() {
        ScaleButton backButton = new ScaleButton("common", "back-button");
        backButton.addListener(new BaseScreen.BackClickListener());
        backButton.smallButtonSize();
        backButton.asBackButton();
        stage.addActor(backButton);
    }

    private void initPager() {
        boxPageCount = Lab.getInstance().boxStorage().getBoxCount() / 4;
        boxPager = new Pager() {
            @Override
            public void act(float delta) {
                // The slide position counts single boxes, four to a page; a part-page counts as
                // the next page, clamped into 1..boxPageCount. boxPageCount is still the rounded-down value
                // when this override is declared, but the field is read at act time, so the
                // increment below applies.
                setActivePage(MathUtils.clamp(MathUtils.ceil((slideControl.getCurrentPage() - 1) / 4f) + 1, 1, boxPageCount));
                super.act(delta);
            }
        };
        // With ten boxes, 10/4 gives 2 above and the remainder 2 raises it to 3 pages; slide
        // position 5 then maps to ceil(4/4)+1 = 2, and position 6 to ceil(5/4)+1 = 3.
        if (Lab.getInstance().boxStorage().getBoxCount() % 4 > 0) {
            boxPageCount++;
        }
        boxPager.setPageCount(boxPageCount);
        boxPager.setX((Gdx.graphics.getWidth() - boxPager.getWidth()) / 2);
        boxPager.setY(Gdx.graphics.getHeight() * 0.1f);
        stage.addActor(boxPager);
    }

    @Override
    public void backPressed() {
        // Back is ignored while a download progress dialog shows; otherwise it closes the
        // registered dialog first and goes to the main menu only when no dialog is open.
        if (!DownloadProgressDialog.isDialogVisible()) {
            if (Lab.getInstance().getDialogInterface() != null && Lab.getInstance().getDialogInterface().isDialogVisible()) {
                Lab.getInstance().getDialogInterface().hideDialog();
            } else {
                Lab.getInstance().showMainMenuScreen();
            }
        }
    }

    public void setDownloadDialog(DownloadPackDialog downloadDialog) {
        this.downloadDialog = downloadDialog;
    }

    public void setNoConnDialog(NoConnectionDialog noConnDialog) {
        this.noConnDialog = noConnDialog;
    }

    /**
     * Removes the old actors and builds them again on the existing stage, the same sequence the
     * constructor runs.
     */
    public void resetScreen() {
        stage.getRoot().clearChildren();
        // The button list is emptied along with the stage so that updateBoxButtons only touches
        // the rebuilt buttons.
        boxButtons.clear();
        initBackground();
        initBackButton();
        initPager();
        loadBoxStorage();
        // The arrows were removed with the other children, so they are recreated here; their
        // polling reads the newly assigned pager and slide control fields.
        NewArrow newArrow = new NewArrow();
        newArrow.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        newArrow.setVisible(boxPager.getActivePage() < boxPager.getPageCount());
                    }
                })
        )));
        newArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                for (int i = 0; i < 4; i++) {
                    slideControl.nextPage();
                }
            }
        });
        stage.addActor(newArrow);

        NewArrow prevArrow = new NewArrow();
        prevArrow.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        prevArrow.setVisible(boxPager.getActivePage() > 1);
                    }
                })
        )));
        prevArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                for (int i = 0; i < 4; i++) {
                    slideControl.prevPage();
                }
            }
        });
        prevArrow.setOrigin(Align.center);
        prevArrow.setRotation(180);
        prevArrow.setX(prevArrow.getWidth() * 0.2f);
        stage.addActor(prevArrow);
    }
}
