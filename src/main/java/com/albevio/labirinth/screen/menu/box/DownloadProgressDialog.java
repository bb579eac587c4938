/*
 * Shows a modal progress panel while a level pack is downloaded on a background thread, and then
 * opens the downloaded box's level screen. downloadPack fetches a '|'-separated list of file URLs,
 * copies each file into an external "/lab-levels/<pack>/" folder, and posts bar and percent
 * updates to the render thread through Gdx.app.postRunnable. On any failure it posts
 * ErrorRunnable, which shrinks this dialog away and adds a ServerErrorDialog to the same stage.
 * Instances come from a libGDX Pool through create() and go back to it through HideRunnable once
 * the closing animation has removed them.
 */
package com.albevio.labirinth.screen.menu.box;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Pools;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.TTFFonts;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.screen.load.LoadProgressBar;
import com.albevio.labirinth.ui.DistanceFieldLabel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadProgressDialog extends Group {

    /**
     * The pack name is appended directly to this query string, e.g. "pack-" + pack. The system
     * property labirinth.packs.host replaces it (a local pack server).
     */
    private static String HOST = System.getProperty("labirinth.packs.host", "https://updates.example/apps/labirinth/file/update/api.php?name=pack-");

    /**
     * Full-screen backdrop drawn under the panel, shared by every instance.
     */
    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");
    /**
     * Static, so it is one flag for all dialogs: create() and initPanelAndButtons set it true, and
     * the download thread sets it false on every end path before posting the closing work.
     */
    private static boolean isVisible = false;

    /**
     * Built once per instance, so the pooled object keeps the same runnables each time it is
     * reused.
     */
    private HideRunnable hideRunnable = new HideRunnable();
    private ErrorRunnable errorRunnable = new ErrorRunnable();
    private GameScreen gameScreen;

    private DistanceFieldLabel downloadText;
    private Label percentageText;
    private String[] listFiles;

    private LoadProgressBar progressBar;

    private Stage stage;

    private float progress = 0.1f;

    public DownloadProgressDialog() {

        // Covering the whole screen lets the backdrop block the view behind it, and gives create()
        // the screen centre as the scale origin.
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        initPanelAndButtons();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The group's own color tints the backdrop before the children draw on top of it.
        batch.setColor(getColor());
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    private void initPanelAndButtons() {

        Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1f);

        progressBar = new LoadProgressBar(true);
        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // Width and height both scale with screen width, plus room for the bar: on a 1000 px wide
        // screen the panel is 608.5 px wide and 211.7 px plus the bar height tall, then centred.
        panel.setSize(Gdx.graphics.getWidth() * 0.6085f, Gdx.graphics.getWidth() * 0.2117f + progressBar.getHeight());
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2f, (Gdx.graphics.getHeight() - panel.getHeight()) / 2f);
        addActor(panel);

        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

        String text = Lab.getInstance().lc().translate("Выполняется загрузка");
        downloadText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        // On a 1200 px wide screen the scale is 1, and on a 600 px wide screen it is 0.5.
        downloadText.setFontScale(Gdx.graphics.getWidth() / 1200f);
        downloadText.getStyle().fontColor = fontColor;
        downloadText.setText(text);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        // The size is an int division of the screen width, so a 1000 px wide screen asks for size
        // 28.
        labelStyle.font = TTFFonts.getInstance().getFont("1234567890%", Gdx.graphics.getWidth() / 35);
        labelStyle.fontColor = new Color(0.32156864f, 0.08235294f, 0.007843138f, 1);

        percentageText = new Label("0 %", labelStyle);

        progressBar.setPosition((Gdx.graphics.getWidth() - progressBar.getWidth()) / 2f, Gdx.graphics.getHeight() * 0.4f );

        panelTable.add(downloadText);
        panelTable.row();
        panelTable.add(progressBar);
        panelTable.row();
        panelTable.add(percentageText);

        isVisible = true;
    }

    @Override
    public void setVisible(boolean visible) {

        Lab.getInstance().lc();

        toFront();
        super.setVisible(visible);
    }

    public static DownloadProgressDialog create() {
        // The constructor runs only when the pool has no free instance, so a reused dialog keeps
        // the children built the first time.
        DownloadProgressDialog downloadProgressDialog = Pools.obtain(DownloadProgressDialog.class);
        downloadProgressDialog.setVisible(true);
        // It starts at scale 0 around its centre and grows to full size over 0.2 s.
        downloadProgressDialog.setScale(0);
        downloadProgressDialog.setOrigin(downloadProgressDialog.getWidth() / 2f, downloadProgressDialog.getHeight() / 2f);
        downloadProgressDialog.addAction(Actions.scaleTo(1, 1, 0.2f));
        isVisible = true;
        return downloadProgressDialog;
    }

    /**
     * Reads the shared static flag, not this instance's visibility.
     */
    public static boolean isDialogVisible() {
        return isVisible;
    }

    @Override
    public void setStage(Stage stage) {
        // Scene2d calls this when the dialog is added to or removed from a stage; ErrorRunnable
        // needs the stored stage to add the error dialog.
        this.stage = stage;
    }

    /**
     * Blocking network work runs on a new thread, and every UI change goes back to the render
     * thread through postRunnable. The caller should add the dialog to a stage first, so the error
     * path has a stage to use.
     */
    public void downloadPack(final String pack, final BoxConfig boxConfig) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String[] files;
                String levelsPath;

                try {
                    // Any exception while listing the pack, including an HTTP error status, ends
                    // in the error dialog.
                    files = getListFiles(pack);

                } catch (Exception e) {
                    isVisible = false;
                    Gdx.app.postRunnable(errorRunnable);

                    return;
                }

                // A reply whose first item is "no_data" means there is nothing to download. An
                // empty reply splits to one empty item, which fails later as a malformed URL.
                if (!files[0].equals("no_data")) {

                    float progress;
                    // Each finished file moves the bar by an equal share: with 4 files the bar
                    // reads 0.25, 0.5, 0.75 and 1.
                    float step = 1f / files.length;
                    progress = 0;
                    // The label shows the whole percent of files done, e.g. 3 files give 33, 66
                    // and 100.
                    int percentageProgress = 0;
                    levelsPath = "/lab-levels/" + pack + "/";
                    // The folder must exist before downloadFile writes files into it.
                    Gdx.files.external(levelsPath).mkdirs();

                        for (int i = 0; i < files.length; i++) {

                            // The files are fetched one at a time in list order, and the first
                            // failure stops the loop.
                            if (downloadFile(files[i], levelsPath)) {
                                // The bar and the label show the share finished with this file;
                                // they are set on the render thread.
                                progress += step;
                                percentageProgress = 100 * (i + 1) / files.length;
                                // Copies into final locals, because the posted runnable runs later
                                // and needs this file's values.
                                final float barProgress = progress;
                                final String text = percentageProgress + " %";
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(barProgress);
                                        percentageText.setText(text);
                                    }
                                });
                            } else {
                                // The files fetched so far are removed, so the pack does not count
                                // as downloaded.
                                Gdx.files.external(levelsPath).deleteDirectory();
                                isVisible = false;
                                Gdx.app.postRunnable(errorRunnable);

                                return;
                            }
                        }

                    // Screens make GL objects, so they are built on the render thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                        // The stored config is looked up again by unique name after the files are
                        // saved, rather than reusing the passed object.
                        BoxStorage storage = new BoxStorage();
                        Gdx.app.log("MyLog", "BOX UNICAL NAME: " + boxConfig.boxUnicalName);
                        BoxConfig newConfig = storage.getConfigByName(boxConfig.boxUnicalName);

                        // Screens are reset before the new config is set and the level screen is
                        // shown.
                        Lab.getInstance().resetScreens(true);
                        Lab.getInstance().sets().setBoxConfig(newConfig);
                        Lab.getInstance().showLevelScreen();
                        Lab.getInstance().trackEvent("GAME", "open-box", newConfig.boxUnicalName);

                        // Opening the box clears its "new" mark.
                        Lab.getInstance().sets().setBoxNew(newConfig.boxUnicalName, false);

                        isVisible = false;
                        // The dialog shrinks over 0.2 s, is removed from its parent, and only then
                        // goes back to the pool.
                        addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.removeActor(),
                                Actions.run(hideRunnable)));
                        }
                    });

                } else {

                    isVisible = false;
                    Gdx.app.postRunnable(errorRunnable);

                    return;
                }

            }

        }).start();

    }

    private String[] getListFiles(String packname) throws IOException {

        // The pack name is appended to the query string as it is, without URL encoding.
        URL url = new URL(HOST + packname);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        // The status line is read first; getInputStream then throws an IOException for an error
        // status, which downloadPack treats as a failure.
        con.getResponseCode();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        try {
            // readLine drops line breaks, so a list that spans several lines is joined into one
            // string with nothing between the lines.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            in.close();
            con.disconnect();
        }

        // For example "a|b|c" yields three file URLs.
        return response.toString().split("\\|");
    }

    private boolean downloadFile(String httpPath, String levelsPath) {

        try {
            URL link = new URL(httpPath);
            String[] splitted = httpPath.split("/");
            // The local name is the text after the last '/': ".../x/level1.json" is saved as
            // levelsPath + "level1.json".
            String filename = levelsPath + splitted[splitted.length - 1];

            InputStream in = link.openStream();
            FileHandle fileHandle = Gdx.files.external(filename);

            OutputStream out = null;
            byte[] b = new byte[1024];
            int count;
            long total = 0;
            try {
                // false means any existing file of that name is overwritten rather than appended
                // to.
                out = fileHandle.write(false);
                while ((count = in.read(b, 0, b.length)) != -1) {
                    out.write(b, 0, count);
                    total += count;
                }
            } catch (IOException e) {
                e.printStackTrace();

                // Read and write errors return false here. A bad URL, a failed connection, or a
                // runtime error from opening the file is caught by the outer handler, which also
                // returns false.
                return false;
            } finally {
                // Both streams are closed even when the copy fails partway or the file cannot be
                // opened.
                in.close();
                if (out != null) out.close();
            }

            return true;

        } catch (Exception e) {

            e.printStackTrace();

            return false;
        }

    }

    /**
     * Closes this dialog and adds the error dialog in its place on the render thread, where actions
     * are run and the error dialog's fonts and textures can be made.
     */
    class ErrorRunnable implements Runnable {

        @Override
        public void run() {
            // The removal runs only after the 0.2 s shrink, so the stage field still holds this
            // dialog's stage when the error dialog is added on the next line.
            addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.removeActor(),
                    Actions.run(hideRunnable)));
            ServerErrorDialog errorDialog = ServerErrorDialog.create();
            stage.addActor(errorDialog);
        }
    }

    class HideRunnable implements Runnable {

        @Override
        public void run() {
            // Runs last in the closing sequence, after the dialog has been removed from the stage,
            // so a pooled instance is never still on screen.
            Pools.free(DownloadProgressDialog.this);
        }
    }


}
