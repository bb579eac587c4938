/*
 * Holds, per complexity name, the dot texture drawn on a box button and where its dots go.
 * getConfig maps a name to one of seven shared static instances, and BoxButton.setComplexity turns
 * each x, y pair into one dot on its active area. Every caller gets the same instance for a name,
 * so changing its fields would change what all later buttons read.
 */
package com.albevio.labirinth.screen.menu.box.button;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.albevio.labirinth.Images;

public class ComplexityConfig
{
	/**
	 * Dot side as a fraction of screen width, 47.6 px on a 1000 px screen.
	 */
	public static final float POINT_SIZE = Gdx.graphics.getWidth() * 0.0476f;
	/**
	 * These defaults serve the easy config, one dot at the centre; each subclass block below
	 * replaces them after these field initialisers run.
	 */
	public TextureRegion complexityRegion = Images.getInstance().getImage("box-menu", "box-easy-circle");
	// Pairs of x, y positions relative to the button size
	public float[] complexityPositions = new float[]
	{ 0.5f, 0.5f };

	public static ComplexityConfig getConfig(String complexity)
	{
		// Names must match exactly and are case sensitive; any other string returns null, and a
		// null name throws a NullPointerException at the first equals.
		return complexity.equals("easy") ? easyConfig
		        : complexity.equals("normal") ? normalConfig
		                : complexity.equals("hard") ? hardConfig
		                        : complexity.equals("hardest") ? hardestConfig
		                                : complexity.equals("hardest_2") ? hardestConfig2
		                                        : complexity.equals("hardest_3") ? hardestConfig3
		                                                : complexity.equals("hardest_4") ? hardestConfig4 : null;
	}

	/**
	 * Easy keeps the base defaults, so it shows a single centred dot.
	 */
	private static ComplexityConfig easyConfig = new ComplexityConfig();
	/**
	 * Each anonymous subclass sets its own texture and positions in an initialiser block; the
	 * number of dots is half the array length, so normal has 2, hard 3, hardest 4, hardest_2 5,
	 * hardest_3 6 and hardest_4 7.
	 */
	private static ComplexityConfig normalConfig = new ComplexityConfig()
	{
		{
			complexityRegion = Images.getInstance().getImage("box-menu", "box-normal-circle");
			complexityPositions = new float[]
			{ 0.25f, 0.5f, 0.75f, 0.5f };
		}
	};
	private static ComplexityConfig hardConfig = new ComplexityConfig()
	{
		{
			complexityRegion = Images.getInstance().getImage("box-menu", "box-hard-circle");
			complexityPositions = new float[]
			{ 0.5f, 0.6f, 0.27f, 0.3f, 0.73f, 0.3f };
		}
	};
	private static ComplexityConfig hardestConfig = new ComplexityConfig()
	{
		{
			complexityRegion = Images.getInstance().getImage("box-menu", "box-hardest-circle");
			complexityPositions = new float[]
			{ 0.3f, 0.25f, 0.3f, 0.6f, 0.7f, 0.25f, 0.7f, 0.6f };
		}
	};
	private static ComplexityConfig hardestConfig2 = new ComplexityConfig()
	{
		{
			complexityRegion = Images.getInstance().getImage("game", "green-circle");
			complexityPositions = new float[]
			{ 0.25f, 0.25f, 0.75f, 0.25f, 0.5f, 0.425f, 0.25f, 0.6f, 0.75f, 0.6f };
		}
	};
	private static ComplexityConfig hardestConfig3 = new ComplexityConfig()
	{
		{
			complexityRegion = Images.getInstance().getImage("game", "blue-circle");
			complexityPositions = new float[]
			{ 0.2f, 0.25f, 0.5f, 0.25f, 0.8f, 0.25f, 0.2f, 0.6f, 0.5f, 0.6f, 0.8f, 0.6f };
		}
	};
	private static ComplexityConfig hardestConfig4 = new ComplexityConfig()
	{
		{
			complexityRegion = Images.getInstance().getImage("languages", "download_circle");
			// Three dots run down each side column, and the seventh sits in the middle at 0.5,
			// 0.4.
			complexityPositions = new float[]
			{ 0.2f, 0.15f, 0.2f, 0.4f, 0.2f, 0.65f, 0.8f, 0.15f, 0.8f, 0.4f, 0.8f, 0.65f, 0.5f, 0.4f };
		}
	};
}
