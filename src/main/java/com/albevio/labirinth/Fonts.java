/*
 * Loads bitmap fonts from data/fonts and keeps them in a name-keyed map for lookup and for
 * building label styles; each font pairs a linearly filtered .png texture with its .fnt
 * descriptor. The no-argument constructor picks one text font from the language setting and adds
 * the numbers font. The boolean constructor loads the fixed main and numbers fonts into a separate
 * map, which only the overloads taking the flag read.
 */
package com.albevio.labirinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.ObjectMap;

public class Fonts {
	
	private ObjectMap<String, BitmapFont> fonts;
	private ObjectMap<String, BitmapFont> originalFonts;
	
	public Fonts() {
		fonts = new ObjectMap<String, BitmapFont>();
		String language = Lab.getInstance().sets().getLanguage();
		// Fonts are keyed by file base name, so for a language with its own font the text font
		// sits under the language code (for example "ch"), not under "main".
		if (language.equals("en") || language.equals("ru")) {
			initFont("main");
		} else if (language.equals("ch") || language.equals("jp") || language.equals("ko")) {
			initFont(language);
		} else if (language.equals("az")) {
			initFont(language);
		} else if (language.equals("hi")) {
			initFont(language);
		} else if (language.equals("de")) {
			// Which font is stored depends only on the language setting; an unknown code falls back
			// to "main", just like "en" and "ru".
			initFont(language);
		} else if (language.equals("fr")) {
			initFont(language);
		} else if (language.equals("pr")) {
			initFont(language);
		} else if (language.equals("pl")) {
			initFont(language);
		} else if (language.equals("ukr")) {
			initFont(language);
		} else if (language.equals("it")) {
			initFont(language);
		} else if (language.equals("sp")) {
			initFont(language);
		} else {
			initFont("main");
		}
		initFont("numbers");
	}
	
	public Fonts(boolean original) {
		originalFonts = new ObjectMap<String, BitmapFont>();
		initFont("main", true);
		initFont("numbers", true);
	}
	
	private void initFont(String fontName) {
		Texture texture = new Texture("data/fonts/" + fontName + ".png");
		// Linear filtering smooths glyph edges when text is drawn scaled.
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		BitmapFont font = new BitmapFont(Gdx.files.internal("data/fonts/" + fontName + ".fnt"),
				new TextureRegion(texture));
		fonts.put(fontName, font);
	}
	
	private void initFont(String fontName, boolean original) {
		Texture texture = new Texture("data/fonts/" + fontName + ".png");
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		BitmapFont font = new BitmapFont(Gdx.files.internal("data/fonts/" + fontName + ".fnt"),
				new TextureRegion(texture));
		originalFonts.put(fontName, font);
	}
	
	public BitmapFont getFont(String fontName) {
		// Returns null for a name never loaded into this instance's map.
		return fonts.get(fontName);
	}
	
	public BitmapFont getFont(String fontName, boolean original) {
		return originalFonts.get(fontName);
	}
	
	public LabelStyle getLabelStyleForFont(String fontName) {
		LabelStyle lStyle = new LabelStyle();
		// Each call makes a new style object, but every style made for the same name shares one
		// font object.
		lStyle.font = getFont(fontName);		
		return lStyle;
	}
	
	public LabelStyle getLabelStyleForFont(String fontName, boolean original) {
		LabelStyle lStyle = new LabelStyle();
		lStyle.font = getFont(fontName, original);
		return lStyle;
	}

}
