/*
 * Shows a modal message that the server cannot be reached now, with one button that closes it.
 * Instances come from a libGDX Pool through create(), whose setVisible(true) call fills in the
 * translated texts. The button's listener shrinks the dialog, removes it from its parent and
 * returns it to the pool through HideRunnable.
 */
package com.albevio.labirinth.screen.menu.box;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

public class ServerErrorDialog extends Group {

    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");

    private HideRunnable hideRunnable = new HideRunnable();
    /**
     * Per instance, unlike the static flag in DownloadProgressDialog; only the OK listener writes
     * it.
     */
    private boolean isVisible = false;

    private DistanceFieldLabel okButtonText;
    private DistanceFieldLabel panelText;

    public ServerErrorDialog() {

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        initPanelAndButtons();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    private void initPanelAndButtons() {

        Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1f);

        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // This panel is wider than the progress panel: on a 1000 px wide screen it is 700 by 211.7
        // px and centred.
        panel.setSize(Gdx.graphics.getWidth() * 0.7f, Gdx.graphics.getWidth() * 0.2117f);
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2f, (Gdx.graphics.getHeight() - panel.getHeight()) / 2f);
        addActor(panel);

        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

        panelText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        panelText.setFontScale(Gdx.graphics.getWidth() / 1200f);
        panelText.getStyle().fontColor = fontColor;
        panelTable.add(panelText);

        // On a 1000 px wide screen the button is 184.3 by 63.2 px.
        float buttonWidth = Gdx.graphics.getWidth() * 0.1843f;
        float buttonHeight = Gdx.graphics.getWidth() * 0.0632f;
        // The button sits below the panel, with its top 5% of its height overlapping the panel's
        // bottom edge.
        float buttonY = panel.getY() - buttonHeight * 0.95f;

        TextScaleButton okButton = new TextScaleButton("main-menu", "exit-dialog-button");
        okButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
        okButton.addListener(new OkClickListener());
        okButtonText = okButton.getLabel();
        okButton.getLabel().getStyle().fontColor = fontColor;
        okButton.setSize(buttonWidth, buttonHeight);
        // The button's right edge lies 1% of its width inside the panel's right edge.
        okButton.setPosition(panel.getRight() - buttonWidth * 1.01f, buttonY);

        addActor(okButton);

    }

    @Override
    public void setVisible(boolean visible) {

        if (visible) {
            // The texts are set on every show, not in the constructor, so a pooled dialog picks up
            // the current locale. A '*' in the translated text becomes a line break.
            panelText.setText(Lab.getInstance().lc().translate("Ведутся технические работы на сервере,*повторите попытку позже").replace("*", "\n"));
            okButtonText.setText(Lab.getInstance().lc().translate("Ok"));
        }

        // Bringing the dialog to the front keeps it above actors that were added earlier.
        toFront();
        super.setVisible(visible);
    }

    public static ServerErrorDialog create() {
        // The setVisible(true) call is what fills the labels, so the pool alone does not prepare
        // them.
        ServerErrorDialog errorDialog = Pools.obtain(ServerErrorDialog.class);
        errorDialog.setVisible(true);

        errorDialog.setScale(0);
        errorDialog.setOrigin(errorDialog.getWidth() / 2f, errorDialog.getHeight() / 2f);
        // The dialog grows from its centre over 0.2 s, the same as DownloadProgressDialog.
        errorDialog.addAction(Actions.scaleTo(1, 1, 0.2f));

        return errorDialog;
    }

    class OkClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The dialog shrinks, is removed, and then goes back to the pool, in that order.
            addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.removeActor(),
                    Actions.run(hideRunnable)));
            isVisible = false;
        }
    }

    class HideRunnable implements Runnable {

        @Override
        public void run() {
            // The instance goes back to the pool without any reset, so create() sets its scale and
            // texts again on reuse.
            Pools.free(ServerErrorDialog.this);
        }
    }
}
