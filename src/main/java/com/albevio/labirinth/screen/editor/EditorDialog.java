/*
 * Runs a desktop Swing window for building maze levels, with a libGDX canvas embedded in its
 * centre. The toolbar and menu buttons only forward each click to the shared EditorScreen, which
 * is created on the libGDX thread once buildLab's posted task runs. Every listener that uses that
 * screen needs that task to have run first. Level text moves between the screen and .level files
 * through the Save and Open menus. The last folder used is kept in user preferences, and the
 * dialog's size follows setResolution.
 */
package com.albevio.labirinth.screen.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglAWTCanvas;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.desktop.DesktopLauncher;
import com.albevio.labirinth.screen.editor.screen.ResolutionChanger;
import com.albevio.labirinth.screen.editor.screen.object.BaseObject;
import com.albevio.labirinth.screen.game.level.Level;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Scanner;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Application-modal editor window. It has no owner, so it stands alone on the desktop, and it
 * blocks input to other windows of the same toolkit while shown.
 */
public class EditorDialog extends JDialog {
	/**
	 * Set by every constructor call, so getLastInstance returns the most recently built dialog,
	 * not necessarily one still on screen.
	 */
	private static EditorDialog lastInstance;
	private static final long serialVersionUID = -5373479507318665928L;
	/**
	 * Holds the UI strings. setupLocale fills it, and every bundle.get in the constructor depends
	 * on that.
	 */
	private I18NBundle bundle;
	private final JPanel contentPanel = new JPanel();

	/**
	 * Stays null until the runnable posted in buildLab runs on the libGDX thread. Listeners read
	 * it on the Swing thread.
	 */
	private EditorScreen editorScreen;

	private BaseObject copyObject; // Копируемый объект
	private Locale locale;

	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Preferences node for this class's own package. It is separate from the ResolutionChanger
	 * node that setupLocale reads.
	 */
	private Preferences prefs = Preferences.userNodeForPackage(getClass());
	/**
	 * Target of "Save current map". It is set only by a successful Open or by Save As.
	 */
	private File mapFile;
	private final ButtonGroup mapModeButtonGroup = new ButtonGroup();
	/**
	 * The value -1 means setResolution has not been called yet.
	 */
	private int dimenWidth = -1, dimenHeight = -1;
	private JPanel editorPanel;
	private JPanel editorContentPanel; // Панель редактора, где рисуется карата
	private JButton undoButton;
	private JButton redoButton;

	/**
	 * Create the dialog.
	 */
	public EditorDialog() {
		super((Window)null,Dialog.ModalityType.TOOLKIT_MODAL);
		// Must come before any bundle.get call, because bundle is null until it runs.
		setupLocale();
		lastInstance = this;
		addWindowListener(new CloseWindowListener());
		setTitle(bundle.get("Редактор_карт_Labirinth"));
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.GRAY);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			// Fixed 800x480 wrapper. The glue added on each side centres the content panel inside
			// this X-axis BoxLayout.
			editorPanel = new JPanel();
			editorPanel.setBorder(null);
			editorPanel.setPreferredSize(new Dimension(800, 480));
			editorPanel.setMinimumSize(new Dimension(800, 480));
			editorPanel.setMaximumSize(new Dimension(800, 480));
			editorPanel.setBackground(Color.DARK_GRAY);
			contentPanel.add(editorPanel, BorderLayout.CENTER);
			editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.X_AXIS));
			{
				Component horizontalGlue = Box.createHorizontalGlue();
				editorPanel.add(horizontalGlue);
			}
			{
				editorContentPanel = new JPanel();
				editorContentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				editorContentPanel.setBackground(Color.BLACK);
				editorContentPanel.setMinimumSize(new Dimension(800, 480));
				editorContentPanel.setMaximumSize(new Dimension(800, 480));
				editorContentPanel.setPreferredSize(new Dimension(800, 480));
				editorPanel.add(editorContentPanel);
				// A 1x1 grid makes the one canvas added in buildLab stretch to fill the panel,
				// whatever size setResolution later gives it.
				editorContentPanel.setLayout(new GridLayout(1, 1, 0, 0));
			}
			{
				Component horizontalGlue = Box.createHorizontalGlue();
				editorPanel.add(horizontalGlue);
			}
		}
		{
			JPanel itemPanel = new JPanel();
			itemPanel.setBorder(new TitledBorder(null, bundle.get("Игровые_элементы"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			contentPanel.add(itemPanel, BorderLayout.NORTH);
			itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.X_AXIS));
			{
				JToggleButton ballButton = new JToggleButton("");
				// Each tool button is built the same way: a shared listener type, a 50x50 fixed
				// size and an icon loaded from the classpath root.
				ballButton.addActionListener(new InsertObjectListener("ball"));
				ballButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				// This only marks the button. It fires no action event, so the editor screen is
				// not told about "ball" until the user clicks.
				ballButton.setSelected(true);
				// Membership in buttonGroup keeps the insert, move and remove tools mutually
				// exclusive. The undo and redo buttons below are plain JButtons and stay outside
				// the group.
				buttonGroup.add(ballButton);
				ballButton.setToolTipText(bundle.get("Шарик"));
				ballButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("ball.png")));
				ballButton.setMinimumSize(new Dimension(50, 50));
				ballButton.setMaximumSize(new Dimension(50, 50));
				ballButton.setPreferredSize(new Dimension(50, 50));
				itemPanel.add(ballButton);
			}
			{
				Component horizontalStrut = Box.createHorizontalStrut(5);
				itemPanel.add(horizontalStrut);
			}
			{
				JToggleButton holeButton = new JToggleButton("");
				holeButton.addActionListener(new InsertObjectListener("hole"));
				buttonGroup.add(holeButton);
				holeButton.setToolTipText(bundle.get("Лунка"));
				holeButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("hole.png")));
				holeButton.setPreferredSize(new Dimension(50, 50));
				holeButton.setMinimumSize(new Dimension(50, 50));
				holeButton.setMaximumSize(new Dimension(50, 50));
				itemPanel.add(holeButton);
			}
			{
				Component horizontalStrut = Box.createHorizontalStrut(5);
				itemPanel.add(horizontalStrut);
			}
			{
				JToggleButton teleportButton = new JToggleButton("");
				buttonGroup.add(teleportButton);
				teleportButton.addActionListener(new InsertObjectListener("teleport"));
				teleportButton.setToolTipText(bundle.get("Телепорт"));
				teleportButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("teleport.png")));
				teleportButton.setPreferredSize(new Dimension(50, 50));
				teleportButton.setMinimumSize(new Dimension(50, 50));
				teleportButton.setMaximumSize(new Dimension(50, 50));
				itemPanel.add(teleportButton);
			}
			{
				Component horizontalStrut = Box.createHorizontalStrut(5);
				itemPanel.add(horizontalStrut);
			}
			{
				JToggleButton finishHoleButton = new JToggleButton("");
				finishHoleButton.addActionListener(new InsertObjectListener("finish-hole"));
				buttonGroup.add(finishHoleButton);
				finishHoleButton.setToolTipText(bundle.get("Финиш"));
				finishHoleButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("finish-hole.png")));
				finishHoleButton.setPreferredSize(new Dimension(50, 50));
				finishHoleButton.setMinimumSize(new Dimension(50, 50));
				finishHoleButton.setMaximumSize(new Dimension(50, 50));
				itemPanel.add(finishHoleButton);
			}
			{
				// Wider struts set the insert tools apart from the wall, move and remove tools,
				// and then from undo and redo.
				Component horizontalStrut = Box.createHorizontalStrut(20);
				itemPanel.add(horizontalStrut);
			}
			{
				JToggleButton wallButton = new JToggleButton("");
				wallButton.addActionListener(new InsertObjectListener("wall"));
				buttonGroup.add(wallButton);
				wallButton.setToolTipText(bundle.get("Стена"));
				wallButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("wall.png")));
				wallButton.setPreferredSize(new Dimension(50, 50));
				wallButton.setMinimumSize(new Dimension(50, 50));
				wallButton.setMaximumSize(new Dimension(50, 50));
				itemPanel.add(wallButton);
			}
			{
				Component horizontalStrut = Box.createHorizontalStrut(20);
				itemPanel.add(horizontalStrut);
			}
			{
				JToggleButton resizeButton = new JToggleButton("");
				resizeButton.addActionListener(new PositionListener());
				buttonGroup.add(resizeButton);
				resizeButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("resize.png")));
				resizeButton.setToolTipText(bundle.get("Перемещение_и_изменение_размера_объектов"));
				resizeButton.setPreferredSize(new Dimension(50, 50));
				resizeButton.setMinimumSize(new Dimension(50, 50));
				resizeButton.setMaximumSize(new Dimension(50, 50));
				itemPanel.add(resizeButton);
			}
			{
				Component horizontalStrut = Box.createHorizontalStrut(10);
				itemPanel.add(horizontalStrut);
			}
			{
				JToggleButton removeButton = new JToggleButton("");
				removeButton.addActionListener(new RemoveObjectListener());
				buttonGroup.add(removeButton);
				removeButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("remove.png")));
				removeButton.setToolTipText(bundle.get("Удаление"));
				removeButton.setPreferredSize(new Dimension(50, 50));
				removeButton.setMinimumSize(new Dimension(50, 50));
				removeButton.setMaximumSize(new Dimension(50, 50));
				itemPanel.add(removeButton);
			}
			{
				Component horizontalStrut = Box.createHorizontalStrut(40);
				itemPanel.add(horizontalStrut);
			}
			{
				undoButton = new JButton("");
				undoButton.addActionListener(new UndoListener());
				undoButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("backward.png")));
				undoButton.setToolTipText(bundle.get("Отменить"));
				undoButton.setPreferredSize(new Dimension(50, 50));
				undoButton.setMinimumSize(new Dimension(50, 50));
				undoButton.setMaximumSize(new Dimension(50, 50));
				itemPanel.add(undoButton);
			}
			{
				Component horizontalStrut = Box.createHorizontalStrut(5);
				itemPanel.add(horizontalStrut);
			}
			{
				redoButton = new JButton("");
				redoButton.addActionListener(new RedoListener());
				redoButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("forward.png")));
				redoButton.setToolTipText(bundle.get("Вернуть"));
				redoButton.setPreferredSize(new Dimension(50, 50));
				redoButton.setMinimumSize(new Dimension(50, 50));
				redoButton.setMaximumSize(new Dimension(50, 50));
				itemPanel.add(redoButton);
			}
		}
		{
			JPanel panel = new JPanel();
			panel.setBorder(new EmptyBorder(10, 0, 0, 0));
			contentPanel.add(panel, BorderLayout.SOUTH);
			{
				JToggleButton testButton = new JToggleButton(bundle.get("Тестировать"));
				testButton.addActionListener(new GoToGameScreenListener());
				// The Test and Editor toggles share mapModeButtonGroup, so exactly one mode shows
				// as selected. Editor starts selected, matching the screen that buildLab sets.
				mapModeButtonGroup.add(testButton);
				JToggleButton editorButton = new JToggleButton(bundle.get("Редактор"));
				editorButton.addActionListener(new GoToEditorListener());
				editorButton.setSelected(true);
				mapModeButtonGroup.add(editorButton);
				GroupLayout gl_panel = new GroupLayout(panel);
				// Places the two toggles side by side at the left. A trailing gap, preferred 590
				// and growing without limit, absorbs the extra width.
				gl_panel.setHorizontalGroup(
					gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addContainerGap()
							.addComponent(testButton)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(editorButton)
							.addContainerGap(590, Short.MAX_VALUE))
				);
				gl_panel.setVerticalGroup(
					gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
								.addComponent(testButton)
								.addComponent(editorButton))
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
				panel.setLayout(gl_panel);
			}
		}
		{
			JMenuBar menuBar = new JMenuBar();
			setJMenuBar(menuBar);
			{
				JMenu menu = new JMenu(bundle.get("Карта"));
				menuBar.add(menu);
				{
					JMenuItem mntmCreateNow = new JMenuItem(bundle.get("Создать_новую"));
					mntmCreateNow.addActionListener(new CreateNewLevelListener());
					menu.add(mntmCreateNow);
				}
				{
					JSeparator separator = new JSeparator();
					menu.add(separator);
				}
				{
					JMenuItem mntmSaveCurrent = new JMenuItem(bundle.get("Сохранить_текущую_карту"));
					mntmSaveCurrent.addActionListener(new SaveCurrentMapListener());
					menu.add(mntmSaveCurrent);
				}
				{
					JSeparator separator = new JSeparator();
					menu.add(separator);
				}
				{
					JMenuItem mntmOpen = new JMenuItem(bundle.get("Открыть_карту"));
					mntmOpen.addActionListener(new OpenMapListener());
					menu.add(mntmOpen);
				}
				{
					JMenuItem mntmSaveAs = new JMenuItem(bundle.get("Сохранить_карту_как..."));
					mntmSaveAs.addActionListener(new SaveMapAsListener());
					menu.add(mntmSaveAs);
				}
			}
		}
		// Sizes the window from the preferred sizes above, so the editor area starts at 800x480
		// plus the toolbar, mode row and menu.
		pack();
	}

	public static void main(String[] args) {

		try {
			EditorDialog dialog = new EditorDialog();
			// Repeats the assignment made in the constructor.
			lastInstance = dialog;
			// Must run after the constructor, because it fills editorContentPanel. Until its
			// posted task runs, editorScreen stays null.
			dialog.buildLab();
			dialog.setVisible(true);
		} catch (Exception e) {
			// Any construction or startup failure is printed, and the window never appears.
			e.printStackTrace();
		}
	}
	/* Возвращает последний открытый экземпляр редактора */
	public static EditorDialog getLastInstance(){
		return lastInstance;
	}
	/* Установка копируемого объекта */
	public void setCopyObject(BaseObject object) {
		this.copyObject = object;
	}


	private void setupLocale() {
		// Reads the game's language setting from ResolutionChanger's preferences node, defaulting
		// to "en".
		String lang = Preferences.userNodeForPackage(ResolutionChanger.class).get("locale", "en");
		// Sets up libGDX file access before any libGDX application exists, so the internal bundle
		// path below can be resolved.
		Gdx.files = new LwjglFiles();
		FileHandle handle = Gdx.files.internal("i18n/texts");
		// "en" gives locale en_EN and "ru" gives ru_RU.
		if (lang.equals("en"))
			locale = new Locale("en", "EN");
		else if (lang.equals("ru"))
			locale = new Locale("ru", "RU");
		bundle = I18NBundle.createBundle(handle, locale);
	}


	/* Получение установленного разрешения, если задано */
	public int getDimenWidth() {
		// Returns -1 until setResolution has been called.
		return dimenWidth;
	}

	public int getDimenHeight() {
		return dimenHeight;
	}

	/**
	 * Fixes both the content panel and its wrapper at w x h, then packs the window around them.
	 * For example, setResolution(1280, 720) locks both panels at 1280x720 and grows the dialog to
	 * fit. The grid layout stretches the canvas to that size.
	 */
	public void setResolution(int w, int h) {
		dimenHeight = h;
		dimenWidth = w;
		Dimension editorSize = new Dimension(w, h);
		editorContentPanel.setSize(editorSize);
		editorContentPanel.setPreferredSize(editorSize);
		editorContentPanel.setMinimumSize(editorSize);
		editorContentPanel.setMaximumSize(editorSize);
		editorPanel.setSize(editorSize);
		editorPanel.setPreferredSize(editorSize);
		editorPanel.setMinimumSize(editorSize);
		editorPanel.setMaximumSize(editorSize);
		// Without pack, the window would keep its old size and clip or pad the new editor area.
		pack();
	}

	public void buildLab() {
		// Runs before the canvas is created, because creating it starts the LWJGL backend.
		DesktopLauncher.useSystemNativesOnArm();
		// Получить Canvas из libGdx
		LwjglAWTCanvas canvas = new LwjglAWTCanvas(Lab.getInstance());
		// Задать размеры canvas

		canvas.getCanvas().setSize(new Dimension(800, 480));
		editorContentPanel.add(canvas.getCanvas()); // Добавить холст в нашу
													// панельку

		Gdx.app.postRunnable(new Runnable() {
			// Posted to the libGDX thread, because the asset manager, storages and screens belong
			// to that thread.
			@Override
			public void run() {
				// Blocks until every queued asset has loaded, so the storages and the editor
				// screen can rely on them.
				Images.getInstance().getAssets().finishLoading();
				Lab.getInstance().loadStorages();

				// This assignment is the point from which all Swing listeners can use
				// editorScreen.
				editorScreen = EditorScreen.getInstance();

				// По умолчанию попадаем на слой редактирования
				Lab.getInstance().setScreen(editorScreen);
			}
		});
	}


	/* Сохранение карты в файл */
	private void saveLevel(File file, String levelString) {
		// The writer is closed whether or not the write succeeds. Either way the user sees a
		// message box.
		try (FileWriter fWriter = new FileWriter(file)) {
			fWriter.write(levelString);
			fWriter.flush();

			JOptionPane.showMessageDialog(null, bundle.get("Карта_успешно_сохранена!"));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, bundle.get("Не_удалось_сохранить_карту!"));
		}
	}

	/* Читает предпочтения и достает из них директорию.
	 * Если значения нет, то возвращает ./ */
	private String getBaseDir() {
		String result = readPref("editor-dir");
		// An empty string means the key was never saved. "./" makes the file chooser open in the
		// working directory.
		if (result.equals("")) {
			result = "./";
		}
		// The stored value is the absolute path of the last file, not of its folder. Given a
		// non-directory path, JFileChooser opens in that file's parent folder.
		return result;
	}

	// Чтение файла в строку
	private String fileToString(File file) throws FileNotFoundException {
		// Each line is appended with "\n", so Windows line endings become "\n" and a non-empty
		// result always ends in a newline. An empty file gives "". Scanner decodes with the
		// platform default charset.
		StringBuffer result = new StringBuffer();
		Scanner sc = new Scanner(file);
		while (sc.hasNextLine()) {
			result.append(sc.nextLine());
			result.append("\n");
		}
		sc.close();
		return result.toString();
	}

	// Чтение пары ключ\значение из хранилища
	private String readPref(String name) {
		// Returns "" when the key is absent. getBaseDir and OpenMapListener test for that value.
		return prefs.get(name, "");
	}

	// Запись пары ключ\значение
	private void savePref(String name, String value) {
		// The value goes into the preferences node first. flush then tries to persist it, and a
		// failure there is only printed, so the value may not survive a restart.
		prefs.put(name, value);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Слушатели событий для кнопок окна редактора
	 */
	class GoToEditorListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Lab.getInstance().setScreen(editorScreen);
		}
	}

	class GoToGameScreenListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The level is read and the game screen is switched on the libGDX thread, not the
			// Swing event thread.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Level level = editorScreen.getLevel();
					// prepareLevel runs before the level is handed to the settings and the game
					// screen is shown.
					level.prepareLevel();
					Lab.getInstance().sets().setPlayLevel(level);
					Lab.getInstance().showEditorGameScreen();
				}
			});
		}
	}

	// Слушатель уничтожения окна.
	class CloseWindowListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			// Ends the whole JVM, the libGDX thread included, instead of only disposing the
			// dialog.
			System.exit(0);
		}
	}

	class InsertObjectListener implements ActionListener {
		/**
		 * A tag passed unchanged to editorScreen.createObject: "ball", "hole", "teleport",
		 * "finish-hole" or "wall".
		 */
		private String creatingObjectName;

		public InsertObjectListener(String creatingObjectName) {
			this.creatingObjectName = creatingObjectName;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// This call and the other editorScreen calls in the listeners below run directly on
			// the Swing event thread.
			editorScreen.createObject(creatingObjectName);
		}
	}

	/**
	 * Слушатели событий для кнопок панели редактирования
	 */
	class RemoveObjectListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			editorScreen.startRemoving();
		}
	}

	class PositionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			editorScreen.startMovingAndResizing();
		}
	}

	class SaveCurrentMapListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// mapFile is null until an Open or Save As has succeeded. In that case the user is
			// asked to open a map first.
			if (mapFile == null) {
				JOptionPane.showMessageDialog(null, bundle.get("Сначала_откройте_карту!"));
			} else {
				saveLevel(mapFile, editorScreen.getLevelString());
			}
		}
	}

	class SaveMapAsListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser fChooser = new JFileChooser(getBaseDir());

			int result = fChooser.showSaveDialog(EditorDialog.this);
			if (result == JFileChooser.APPROVE_OPTION) {
				// A selected directory is refused and nothing is written.
				if (fChooser.getSelectedFile().isDirectory()) {
					JOptionPane.showMessageDialog(null, bundle.get("Файл_не_может_быть_каталогом!"));
				} else {
					// Adds the extension when it is missing: "maze" becomes "maze.level", while
					// "maze.level" is kept as is. The check is case-sensitive, so "maze.LEVEL"
					// becomes "maze.LEVEL.level".
					if (!fChooser.getSelectedFile().getAbsolutePath().endsWith(".level")) {
						mapFile = new File(fChooser.getSelectedFile().getAbsolutePath() + ".level");
					} else {
						mapFile = fChooser.getSelectedFile();
					}
					// The file and folder are remembered before the write. They stay set even if
					// saveLevel then reports a failure.
					savePref("editor-dir", mapFile.getAbsolutePath());
					saveLevel(mapFile, editorScreen.getLevelString());
				}
			}
		}
	}

	class OpenMapListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Same fallback as getBaseDir.
			String baseDir = readPref("editor-dir");
			if (baseDir.equals("")) {
				baseDir = "./";
			}
			JFileChooser fChooser = new JFileChooser(baseDir);
			int openResult = fChooser.showOpenDialog(EditorDialog.this);
			if (openResult == JFileChooser.APPROVE_OPTION) {
				try {
					// The whole file is read and parsed as JSON into a Level before any editor
					// state changes. A parse failure therefore leaves mapFile and the remembered
					// folder unchanged.
					Level level = Lab.getInstance().getJson().fromJson(Level.class,
																	   fileToString(fChooser.getSelectedFile()));
					// These are updated before loadLevel. If loadLevel throws, mapFile already
					// points at the new file.
					mapFile = fChooser.getSelectedFile();
					savePref("editor-dir", fChooser.getSelectedFile().getAbsolutePath());
					editorScreen.loadLevel(level, "");
				} catch (FileNotFoundException ex) {
					JOptionPane.showMessageDialog(null, bundle.get("Не_удалось_открыть_карту!"));
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, bundle.get("Неверный_формат_карты!"));
					ex.printStackTrace();
				}
			}

		}

	}

	class CreateNewLevelListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Only resets the screen's map. mapFile keeps its value, so "Save current map" would
			// write the new map over the last opened or saved file.
			editorScreen.createNewMap();
		}

	}

	class UndoListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			editorScreen.undo();
		}
	}

	class RedoListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			editorScreen.redo();
		}
	}

	/**
	 * Returns whatever setCopyObject last stored, or null if nothing has been set yet.
	 */
	public BaseObject getCopyObject() {
		return copyObject;
	}

	/**
	 * Returns the outer wrapper panel, not editorContentPanel where the canvas sits.
	 */
	public JPanel getEditorPanel() {
		return editorPanel;
	}



}
