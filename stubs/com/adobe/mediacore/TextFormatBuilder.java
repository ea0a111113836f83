package com.adobe.mediacore;

/** Stand-in for Adobe's player API: builds a TextFormat; what is not set stays the renderer's default. */
public class TextFormatBuilder {
    String fontColor = TextFormat.Color.DEFAULT.getValue();
    String backgroundColor = TextFormat.Color.DEFAULT.getValue();
    String fillColor = TextFormat.Color.DEFAULT.getValue();
    String edgeColor = TextFormat.Color.DEFAULT.getValue();
    int fontOpacity = -1;
    int backgroundOpacity = -1;
    int fillOpacity = -1;
    TextFormat.Font font = TextFormat.Font.DEFAULT;
    TextFormat.FontEdge fontEdge = TextFormat.FontEdge.DEFAULT;
    TextFormat.Size size = TextFormat.Size.DEFAULT;
    int bottomInset = -1;

    public TextFormatBuilder() {
    }

    TextFormatBuilder(TextFormatBuilder other) {
        fontColor = other.fontColor;
        backgroundColor = other.backgroundColor;
        fillColor = other.fillColor;
        edgeColor = other.edgeColor;
        fontOpacity = other.fontOpacity;
        backgroundOpacity = other.backgroundOpacity;
        fillOpacity = other.fillOpacity;
        font = other.font;
        fontEdge = other.fontEdge;
        size = other.size;
        bottomInset = other.bottomInset;
    }

    public TextFormatBuilder setFontColor(String fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextFormatBuilder setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public TextFormatBuilder setFillColor(String fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public TextFormatBuilder setEdgeColor(String edgeColor) {
        this.edgeColor = edgeColor;
        return this;
    }

    public TextFormatBuilder setFontOpacity(int fontOpacity) {
        this.fontOpacity = fontOpacity;
        return this;
    }

    public TextFormatBuilder setBackgroundOpacity(int backgroundOpacity) {
        this.backgroundOpacity = backgroundOpacity;
        return this;
    }

    public TextFormatBuilder setFillOpacity(int fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    public TextFormatBuilder setFont(TextFormat.Font font) {
        this.font = font;
        return this;
    }

    public TextFormatBuilder setFontEdge(TextFormat.FontEdge fontEdge) {
        this.fontEdge = fontEdge;
        return this;
    }

    public TextFormatBuilder setSize(TextFormat.Size size) {
        this.size = size;
        return this;
    }

    public TextFormatBuilder setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
        return this;
    }

    public TextFormat toTextFormat() {
        return new TextFormat(this);
    }
}
