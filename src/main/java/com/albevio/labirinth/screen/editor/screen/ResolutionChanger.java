/*
 * A Swing dialog, runnable on its own through main, in which the user picks one of three screen
 * sizes and the interface language before an EditorDialog opens. The language is stored under the
 * "locale" key in Java Preferences; setupLocale reads it, installs a desktop LwjglFiles as
 * Gdx.files and loads an I18NBundle from i18n/texts. The radio buttons pass their size to the
 * current editorDialog. Changing the language relabels this dialog and replaces editorDialog,
 * carrying over any chosen size. Start disposes this dialog, then builds the editor dialog and
 * shows it as a modal window.
 */
package com.albevio.labirinth.screen.editor.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import com.albevio.labirinth.screen.editor.EditorDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class ResolutionChanger extends JDialog{

	private static final long serialVersionUID = -3007956497031644178L;
	private I18NBundle bundle;
	private Locale locale;
	private final JPanel contentPanel = new JPanel();
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Combo index 0 maps to "en" and any other index maps to "ru" in ChooseLanguageListener, so
	 * this order must match.
	 */
	private String[] languages = new String[]{"English","Русский"};

	/**
	 * Created before any choice; ChooseLanguageListener treats a width of -1 from getDimenWidth as
	 * no size chosen.
	 */
	private EditorDialog editorDialog = new EditorDialog();

	
	private JLabel resolutionLabel;
	private JRadioButton res_960;
	private JRadioButton res_800;
	private JRadioButton res_480;
	private JButton startButton;
	private JLabel languageLabel;
	private JComboBox languagesCombo;

	public static void main(String [] args) {
		try {
			ResolutionChanger dialog = new ResolutionChanger();

			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ResolutionChanger() {
		// No owner window and toolkit modality, so it blocks other windows of the toolkit while
		// shown.
		super(null, Dialog.ModalityType.TOOLKIT_MODAL);
		// Must run before any bundle.get below, since it creates the bundle.
		setupLocale();
		setTitle(bundle.get("Выбор_разрешения"));
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		resolutionLabel = new JLabel(bundle.get("Выберите_разрешение"));

		JPanel resolutionPanel = new JPanel();
		resolutionPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null,
				null));

		// The label is indented 145 px, the resolution panel prefers 414 px of width and grows,
		// and its height is fixed at 156 px.
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(gl_contentPanel
				.createParallelGroup(Alignment.LEADING).addGroup(
						gl_contentPanel
								.createSequentialGroup()
								.addGroup(
										gl_contentPanel
												.createParallelGroup(
														Alignment.LEADING)
												.addGroup(
														gl_contentPanel
																.createSequentialGroup()
																.addGap(145)
																.addComponent(
																		resolutionLabel))
												.addGroup(
														gl_contentPanel
																.createSequentialGroup()
																.addContainerGap()
																.addComponent(
																		resolutionPanel,
																		GroupLayout.DEFAULT_SIZE,
																		414,
																		Short.MAX_VALUE)))
								.addContainerGap()));
		gl_contentPanel
				.setVerticalGroup(gl_contentPanel
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_contentPanel
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(resolutionLabel)
										.addPreferredGap(
												ComponentPlacement.RELATED)
										.addComponent(resolutionPanel,
												GroupLayout.PREFERRED_SIZE,
												156, GroupLayout.PREFERRED_SIZE)
										.addContainerGap(40, Short.MAX_VALUE)));

		// The shared ButtonGroup keeps only one size selected; 800*480 is preselected before
		// listeners are attached, so that default never calls setResolution.
		res_960 = new JRadioButton("960*540");
		buttonGroup.add(res_960);

		res_800 = new JRadioButton("800*480");
		res_800.setSelected(true);
		buttonGroup.add(res_800);

		res_480 = new JRadioButton("480*320");
		buttonGroup.add(res_480);
		
		// Each listener holds its own width and height, e.g. the 480*320 button sends 480, 320.
		res_480.addActionListener(new SelectResolutionListener(480,320));
		res_960.addActionListener(new SelectResolutionListener(960,540));
		res_800.addActionListener(new SelectResolutionListener(800,480));
		GroupLayout gl_resolutionPanel = new GroupLayout(resolutionPanel);
		gl_resolutionPanel
				.setHorizontalGroup(gl_resolutionPanel
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_resolutionPanel
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												gl_resolutionPanel
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(res_960)
														.addComponent(res_800)
														.addComponent(res_480))
										.addContainerGap(253, Short.MAX_VALUE)));
		gl_resolutionPanel
				.setVerticalGroup(gl_resolutionPanel
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_resolutionPanel
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(res_960)
										.addPreferredGap(
												ComponentPlacement.UNRELATED)
										.addComponent(res_800)
										.addPreferredGap(
												ComponentPlacement.UNRELATED)
										.addComponent(res_480)
										.addContainerGap(67, Short.MAX_VALUE)));
		resolutionPanel.setLayout(gl_resolutionPanel);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				startButton = new JButton(bundle.get("Начать_работу"));
				startButton.addActionListener(new StartListener());

				buttonPane.add(startButton);
				// Pressing Enter in the dialog triggers Start.
				getRootPane().setDefaultButton(startButton);
			}
		}
		{
			JPanel languagePanel = new JPanel();
			languageLabel = new JLabel(bundle.get("Выберите_язык"));
			
		    languagesCombo = new JComboBox<String>(languages);
		    // The listener is attached before setSelectedIndex, so that call fires it once during
		    // construction. This writes the preference, relabels the dialog and recreates
		    // editorDialog; the relabelling works only because the labels and the start button
		    // already exist.
		    languagesCombo.addActionListener(new ChooseLanguageListener());
		    
		    // With the stored locales the country is "EN" or "RU", so "en" selects English and
		    // anything else selects Russian.
		    if(locale.getCountry().toLowerCase().equals("en"))
		    	languagesCombo.setSelectedIndex(0);
		    else{
		    	languagesCombo.setSelectedIndex(1);
		    }
		    languagePanel.add(languageLabel);
		    languagePanel.add(languagesCombo);
		    getContentPane().add(languagePanel, BorderLayout.NORTH);
		}
	}

	class StartListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent arg0) {
			// This dialog is disposed first, then the editor is built and shown modally.
			dispose();
			editorDialog.buildLab();
			editorDialog.setModal(true);
			editorDialog.setVisible(true);
		}

	}

	class ChooseLanguageListener implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			// The same per-package node that setupLocale reads.
			Preferences prefs = Preferences.userNodeForPackage(ResolutionChanger.class);
			if(languagesCombo.getSelectedIndex() == 0)//English
				prefs.put("locale", "en");
			else
				prefs.put("locale", "ru");
			try{
				prefs.flush();
					}
			catch(Exception ex){}
			
			translate();
			//rebuild editor dialog, keeping the chosen resolution
			int dimenWidth = editorDialog.getDimenWidth();
			int dimenHeight = editorDialog.getDimenHeight();
			editorDialog = new EditorDialog();
			if(dimenWidth != -1)
				editorDialog.setResolution(dimenWidth, dimenHeight);
		}
		
	}
	/**
	 * Defaults to "en" when nothing is stored; any other value leaves locale as it was.
	 */
	private void setupLocale(){
		String lang = Preferences.userNodeForPackage(ResolutionChanger.class).get("locale", "en");

		// Installs desktop file access so Gdx.files.internal works from this standalone Swing
		// entry point.
		Gdx.files = new LwjglFiles();

		FileHandle handle = Gdx.files.internal("i18n/texts");
		if (lang.equals("en")){
			locale = new Locale("en", "EN");
		} else if (lang.equals("ru")){
			locale = new Locale("ru", "RU");
		}

		bundle = I18NBundle.createBundle(handle, locale);
	}

	/**
	 * Reloads the locale from the preference just written, then relabels the translated texts; the
	 * size labels are plain numbers and stay as they are.
	 */
	private void translate(){
		setupLocale();
		setTitle(bundle.get("Выбор_разрешения"));
		resolutionLabel.setText(bundle.get("Выберите_разрешение"));
		startButton.setText(bundle.get("Начать_работу"));
		languageLabel.setText(bundle.get("Выберите_язык"));
	}
	
	class SelectResolutionListener implements ActionListener{

		private int width,height;
		
		public SelectResolutionListener(int width, int height) {
			this.width = width;
			this.height = height;
		}
		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			// Applies to whichever editorDialog is current, including one recreated after a
			// language change.
			editorDialog.setResolution(width, height);
		}
		
	}
}
