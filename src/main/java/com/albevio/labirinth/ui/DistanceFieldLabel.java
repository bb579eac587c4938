/*
 * Draws scene2d labels with distance-field fonts, taking their style from the game singleton's
 * font registries. Three shader programs are built once in a static initializer and share one
 * vertex shader. They differ only in the smoothing width of the fragment shader. The flags set
 * through setNumber and setSmallFont pick which program draw installs on the batch before the
 * label renders. Afterwards draw resets the batch to its default shader.
 */
package com.albevio.labirinth.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.albevio.labirinth.Lab;

public class DistanceFieldLabel extends Label {
    private final static ShaderProgram MAIN_FONT_SHADER;
    private final static ShaderProgram NUMBER_FONT_SHADER;
    private final static ShaderProgram SMALL_FONT_SHADER;

    private boolean number;
    private boolean smallFont;

    static {
        String vertexShader = "attribute vec4 a_position;\n"
                + "attribute vec4 a_color;\n"
                + "attribute vec2 a_texCoord0;\n"
                + "uniform mat4 u_projTrans;\n"
                + "varying vec4 v_color;\n"
                + "varying vec2 v_texCoords;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "   v_color = a_color;\n"
                + "   v_texCoords = a_texCoord0;\n"
                + "   gl_Position =  u_projTrans * a_position;\n"
                + "}\n";
        
        // The texture's alpha holds the distance, and smoothstep maps distances inside 0.5 plus or
        // minus smoothing to an alpha of 0 to 1. With 1/12 the edge fades between about 0.417 and
        // 0.583. Colour comes from the vertex colour only.
        String fragmentShader = "#ifdef GL_ES\n"
                + "#define LOWP lowp\n"
                + "precision mediump float;\n"
                + "#else\n"
                + "#define LOWP \n"
                + "#endif\n"
                + "varying LOWP vec4 v_color;\n"
                + "varying vec2 v_texCoords;\n"
                + "uniform sampler2D u_texture;\n"
                + "const float smoothing = 1.0/12.0;\n"
                + "void main()\n"
                + "{\n"
                + "\tfloat distance = texture2D(u_texture, v_texCoords).a;"
                + "\tfloat alpha = smoothstep(0.5 - smoothing, 0.5 + smoothing, distance);"
                + "\tgl_FragColor = vec4(v_color.rgb, alpha);"
               + "}";
        
        // ShaderProgram compiles in its constructor, so this class must first load while a GL
        // context exists.
        MAIN_FONT_SHADER = new ShaderProgram(vertexShader, fragmentShader);
        
        // The replace matches the exact text "1.0/12.0"; if the constant above is written
        // differently, both variants silently equal the main shader. A band of 1/24 gives a
        // sharper edge, and 1/6 gives a softer one.
        NUMBER_FONT_SHADER = new ShaderProgram(vertexShader, fragmentShader.replace("1.0/12.0", "1.0/24.0"));
        
        SMALL_FONT_SHADER = new ShaderProgram(vertexShader, fragmentShader.replace("1.0/12.0", "1.0/6.0"));
    }


    public DistanceFieldLabel(String fontName) {
        // "Text" is only initial content until setText is called.
        super("Text", Lab.getInstance().fonts().getLabelStyleForFont(fontName));
    }

    public DistanceFieldLabel(String fontName, boolean originalLanguage) {
        super("Text", Lab.getInstance().originalFonts().getLabelStyleForFont(fontName, originalLanguage));
    }

    private String getLocaleFontName() {
        // Maps the language setting to a font name, for example "en" to "main", "ukr" to "az",
        // "jp" kept as is, and any unlisted code such as "fr" to "main".
        String localeFontName = Lab.getInstance().sets().getLanguage();
        if (localeFontName.equals("en") || localeFontName.equals("ru"))
            localeFontName = "main";
        else if (localeFontName.equals("ukr"))
            localeFontName = "az";
        else if (!localeFontName.equals("ch") && !localeFontName.equals("jp") && !localeFontName.equals("ko")
                && !localeFontName.equals("az") && !localeFontName.equals("hi")) {
            localeFontName = "main";
        }
        return localeFontName;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    public void setSmallFont(boolean smallFont) {
        this.smallFont = smallFont;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        if (number)
            batch.setShader(NUMBER_FONT_SHADER);
        else {
            batch.setShader(MAIN_FONT_SHADER);
        }
        
        // This check runs after the number branch, so smallFont wins when both flags are set.
        if (smallFont)
            batch.setShader(SMALL_FONT_SHADER);

        super.draw(batch, parentAlpha);

        // Restoring the default shader keeps later actors in the same batch from drawing with the
        // distance-field shader.
        batch.setShader(null);
    }
}
