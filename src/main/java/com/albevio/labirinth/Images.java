/*
 * Singleton that owns one AssetManager for the texture atlases under data/images and hands out
 * regions by atlas and region name. Class initialisation builds the instance. It loads the
 * common-jpg atlas synchronously and three standalone textures directly, then only queues the
 * atlases in ATLASES, which must finish loading before their regions are read. It also caches a
 * single level-background texture keyed by the last requested level name.
 */
package com.albevio.labirinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Images {
	// Must be initialized before the singleton instance, whose constructor reads it.
	private static final String[] ATLASES = new String[] {
		"main-menu",
		"game",
		"common",
		"common-menu",
		"game-jpg",
		"game-balls",
		"box-menu-jpg",
		"box-menu",
		"menu",
		"level-menu",
		"achieve-menu",
		"about-menu",
		"pinball",
		"languages",
		"editor-touchpad",
		"preload"
	};

	private static Images instance = new Images();
	private AssetManager assets;

	private Texture pinballBackgroundTexture;
	private Texture adsButton;
	private Texture highlightedAdsButton;
	
	private Images() {
		assets = new AssetManager();
		// Registers the manager with Texture so that textures it manages can be reloaded through
		// it after a graphics context loss.
		Texture.setAssetManager(assets);
		loadAtlasAndWait("common-jpg");
		pinballBackgroundTexture = new Texture(Gdx.files.internal("data/images/pinball-background.jpg"));
		adsButton = new Texture(Gdx.files.internal("data/images/ads.png"));
		adsButton.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		highlightedAdsButton = new Texture(Gdx.files.internal("data/images/ads_highlighted.png"));
		highlightedAdsButton.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		for (String atlas : ATLASES) {
			// These are queued only; assets.get on any of them throws until the manager has
			// finished loading it.
			loadAtlas(atlas);
		}
	}

	public Texture getAdsButton() {
		return adsButton;
	}
	
	public Texture getHighlightedAdsButton() {
		return highlightedAdsButton;
	}


	public void loadAtlas(String atlas) {
		assets.load("data/images/" + atlas + ".pack", TextureAtlas.class);
	}

	public void loadAtlasAndWait(String atlas) {
		loadAtlas(atlas);
		// Blocks until every queued asset has loaded, not only this atlas.
		assets.finishLoading();
	}

	public void loadCommonJpg(){
		loadAtlasAndWait("common-jpg");
	}

	public void unloadAtlas(String atlas) {
		// isLoaded is false while the atlas is still queued, so an atlas that has not finished
		// loading is not unloaded here.
		if (assets.isLoaded("data/images/" + atlas + ".pack")) {
			assets.unload("data/images/" + atlas + ".pack");
		}
	}

	public static Images getInstance() {
		return instance;
	}

	public TextureRegion getBall() {
		return assets.get("data/images/game-balls.pack", TextureAtlas.class).findRegion("steel-1");
	}
	
	public TextureRegion getGlassBall() {
		return assets.get("data/images/game-balls.pack", TextureAtlas.class).findRegion("glass-1");
	}

	public TextureRegion getImage(String imageName) {
		return assets.get("data/images/game.pack", TextureAtlas.class).findRegion(imageName);
	}
	
	public TextureRegion getImage(String atlas, String imageName) {
		// The ads pseudo-atlas maps to the standalone button textures; any other region name under
		// it falls through to data/images/ads.pack.
		if(atlas.equals("ads")) {
			if(imageName.equals("ads")) {
				return new TextureRegion(adsButton);
			} else if(imageName.equals("ads_highlighted")) {
				return new TextureRegion(highlightedAdsButton);
			}
		} 
		// findRegion returns null when the atlas has no region with that name.
		return assets.get("data/images/" + atlas + ".pack", TextureAtlas.class).findRegion(imageName);
	}
	
	private Texture levelTexture;
	private String lastLevelName;
	
	public TextureRegion getOriginalLevelBackground(String name) {
		TextureRegion region = null;
		// Bonus levels and built-in boxes read a bundled JPG; downloaded boxes read from external
		// storage under the box's folder. Asking for the same name again reuses the cached
		// texture, while a new name disposes it, so regions returned earlier are no longer valid.
		if (name.equals("bonus") || !Lab.getInstance().sets().getSelectedBoxConfig().isDownloadable) {
			if (!name.equals(lastLevelName)) {
				if(levelTexture != null) {
					levelTexture.dispose();
				}
				levelTexture = new Texture("data/images/original_maps/" + name + ".jpg");
				levelTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
				lastLevelName = name;
			}
			region = new TextureRegion(levelTexture);
		} else {
			try {
				if (!name.equals(lastLevelName)) {
					if(levelTexture != null) {
						levelTexture.dispose();
						// A failed load below leaves no name, so the disposed texture is not reused.
						lastLevelName = null;
					}
					levelTexture = new Texture(Gdx.files.external("lab-levels/" + 
							Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName + "/" + name));
					levelTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
					lastLevelName = name;
				}
				region = new TextureRegion(levelTexture);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return region;
	}
	
	public AssetManager getAssets() {
		return assets;
	}

	public Texture getPinballBackgroundTexture() {
		return pinballBackgroundTexture;
	}

}
