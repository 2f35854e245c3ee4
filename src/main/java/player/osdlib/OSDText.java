package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import player.OSDScreen;

public class OSDText {
    public static final int ONE_LINE_TEXT = 1;
    public static final int MULTILINE_TEXT = 2;
    /*
     * Текст будет выравнен по левому краю поля.
     */
    public static final int LEFT_ALIGNMENT = 0;
    /*
     * Текст будет выравнен по центру поля.
     */    
    public static final int CENTER_ALIGNMENT = 1;
    /*
     * Текст будет выравнен по правому краю поля.
     */    
    public static final int RIGHT_ALIGNMENT = 2;
    
    /**
     * Текущие координаты текста в относительном представлении (от 0.0 до 1.0)
     */
    private double textLeftPos;
    private double textWidth;
    private double textTopPos;
    private double textHeight;
    
    private double textScreenGapLeftPos = 0f;
    private double textScreenGapWidth = 0f;
    
    private double textScreenGapTopPos = 0f;
    private double textScreenGapHeight = 0f;
    /**
     * Цвет отображения текста.
     */
    private Color textColor = null;
    private Color highlightTextColor = new Color(0, 210, 230);
    
    private String text = null;
    private boolean bold = false;
    
    private boolean scrollable = false;
    private int beginTimeout = -1;
    private int endTimeout = -1;
    
    /*
     * Переменная, хранящая текущее смещение текстового изображения относительно
     * исходной позиции. Используется при скроле текста.
     */
    private double textScrollPos = 0f;
    
    /*
     * Поле хранит время в мс последнего шага прокрутки текста.
     */
    private long lastScrollTime = 0L;
    
    /*
     * Поле хранит время в мс, с которого отсчитывается задержка перед началом прокрутки.
     */
    private long lastBeginTime = 0L;
    
    /*
     * Поле хранит время в мс, когда прокрутка дошла до конца текста.
     */
    private long lastEndTime = 0L;
    
    /*
     * Содержит буферное изображение нашего текста.
     */
    private BufferedImage biText;    
    /**
     * Тип выравнивания текста. По умолчанию - по левому краю.
     */
    private int alignment = LEFT_ALIGNMENT;
    
    private double x = 0f;
    
    private double y = 0f;
    
    private double width = 0f;
    
    private double height = 0f;
    
    private boolean needToRecreateBuffer = false;
    
    private int prevVIScreenWidth = 0;
    private int prevVIScreenHeight = 0;
    /**
     * Значение прозрачности текста.
     */
    private float alpha = 1f;
    
    /**
     * Высота однй строки текста как доли от высоты экрана. 0 - 1.0
     */
    private double lineHeight = 0;
    
    /*
     * Максимальная количество элементов в строке.
     */
    private int lineMaxChars = 0;
    
    // Количество линий после разбиения текста на строки.
    private int linesQnt = 0;
    
    private int textType = ONE_LINE_TEXT;
    /**
     * Длительность исчезновения текста в мс перед окончанием паузы в конце прокрутки.
     */
    private static final int DISAPPEARING_TIMEOUT = 500;    
    /**
     * Конструктор по умолчанию.
     */
    public OSDText() {
    }
    /**
     * Конструктор, принимающий строку текста и его цвет.
     * @param text
     * @param textColor 
     */
    public OSDText(String text, Color textColor) {
        setText(text, textColor);
    }
    /**
     * Конструктор, принимающий строку текста, его цвет и начертание.
     * @param text
     * @param textColor
     * @param bold 
     */
    public OSDText(String text, Color textColor, boolean bold) {
        setText(text, textColor, bold);
    }
    
    public OSDText(double textLeftPos, double textTopPos, double textWidth, double textHeight) {
        this.textLeftPos = textLeftPos;
        this.textWidth = textWidth;
        this.textTopPos = textTopPos;
        this.textHeight = textHeight;
    }
    /**
     * Метод позволяет установить позицию и размер текста.
     * Все параметры - относительные.  
     * @param textLeftPos Начальная позиция текста по оси X.
     * @param textTopPos Позиция текста по оси Y.
     * @param textWidth Ширина поля, в которое выводится текст.
     * @param textHeight Высота поля, в которое выводится текст.
     */
    public void setTextBounds(double textLeftPos, double textTopPos, double textWidth, double textHeight) {
        // One-line text is rebuilt only when the height changes, because the font size comes from
        // the height. Multiline wrapping also depends on the width.
        switch (textType) {
            case ONE_LINE_TEXT:
                if (this.textHeight != textHeight) {
                    needToRecreateBuffer = true;
                }
            break;
            case MULTILINE_TEXT:
                if (this.textHeight != textHeight || this.textWidth != textWidth) {
                    needToRecreateBuffer = true;
                }
            break;
        }
        
        this.textLeftPos = textLeftPos;
        this.textWidth = textWidth;
        this.textTopPos = textTopPos;
        this.textHeight = textHeight;
    }
    
    /**
     * Метод позволяет задать смещения границ текста в пикселях экрана,
     * добавляемые к относительным координатам.
     * 
     * @param textScreenGapLeftPos
     * @param textScreenGapTopPos
     * @param textScreenGapWidth
     * @param textScreenGapHeight 
     */
    public void setTextScreenGaps(double textScreenGapLeftPos, double textScreenGapTopPos, double textScreenGapWidth, double textScreenGapHeight) {
        // Multiline wrapping depends on the width, as in setTextBounds.
        if (textType == MULTILINE_TEXT && this.textScreenGapWidth != textScreenGapWidth) {
            needToRecreateBuffer = true;
        }
        this.textScreenGapLeftPos = textScreenGapLeftPos;
        this.textScreenGapWidth = textScreenGapWidth;
        this.textScreenGapTopPos = textScreenGapTopPos;
        this.textScreenGapHeight = textScreenGapHeight;
    }
    /*
     * Метод позволяет установить текст и цвет его отображения. Используется обычное
     * начертание шрифта.
     * @param text Выводимый текст.
     * @param textColor Цвет отображаемого текста.
     */        
    public void setText(String text, Color textColor) {
        setText(text, textColor, false);
    }
    /*
     * Метод позволяет установить текст, цвет его отображения и начертание шрифта.
     * @param text Выводимый текст.
     * @param textColor Цвет отображаемого текста.
     * @param bold True - если для вывода текста используется полужирное начертание.     */    
    public void setText(String text, Color textColor, boolean bold) {
        // These comparisons are null-tolerant, so the image is rebuilt only on a real change of
        // text, color or weight.
        if (   (this.text == null ? text != null : !this.text.equals(text)) ||
            (this.textColor == null ? textColor != null : !this.textColor.equals(textColor)) ||
            this.bold != bold) {
            needToRecreateBuffer = true;
        }
        
        this.text = text;
        this.textColor = textColor;
        this.bold = bold;
    }
    /*
     * Метод позволяет задать степень прозрачности.
     * @param alpha Принимает значения от 0.00f (абсолютная прозрачность)
     * до 1.00f (полная непрозрчность).
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
    /**
     * Метод позволяет установить высоту линии в формате относительной доли 
     * высоты экрана от 0.0 до 1.0
     * @param lineHeight 
     */
    public void setLineHeight(double lineHeight) {
        if (this.lineHeight != lineHeight) {
            this.lineHeight = lineHeight;
            needToRecreateBuffer = true;
        }
    }
    
    public void setTextType(int textType) {
        if (this.textType != textType) {
            this.textType = textType;
            needToRecreateBuffer = true;
        }
    }
    /*
     * Подготовка текстового изображения для однострочного текста.
     */
    private void createOneLineBufferedImage(VolatileImage viScreen, int fontSize) {
        Graphics2D g = viScreen.createGraphics();
        // Задаем начертание и размер шрифта.
        g.setFont(new Font(g.getFont().getName(), bold ? Font.BOLD : Font.PLAIN, fontSize));
        FontMetrics metrics = g.getFontMetrics(g.getFont());
        Rectangle2D rect = metrics.getStringBounds(text, g);
       
        // The image is sized to the string bounds at the target font size. An empty rounded width
        // or height would make BufferedImage throw, which is why drawOneLineText returns early
        // when the text is empty.
        this.biText = new BufferedImage((int)Math.round(rect.getWidth()), (int)Math.round(rect.getHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D gText = biText.createGraphics();
        gText.setColor(textColor);
        gText.setFont(g.getFont());
        gText.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gText.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // The baseline is the ascent minus leading, so the glyphs start at the top of an image
        // that is exactly the string-bounds height.
        gText.drawString(text, 0, g.getFontMetrics().getAscent() - g.getFontMetrics().getLeading());

        g.dispose();
        gText.dispose();        
        // A new image invalidates the old scroll offset and timers, so scrolling restarts from the
        // beginning.
        resetScroll();            
        needToRecreateBuffer = false;   
    }
    /*
     * Подготовка текстового изображения для многострочного текста.
     */
    private void createMultiLineBufferedImage(VolatileImage viScreen) {
        Graphics2D g = viScreen.createGraphics();
        g.setFont(new Font(g.getFont().getName(), bold ? Font.BOLD : Font.PLAIN, (int)Math.round(lineHeight * viScreen.getHeight())));
        FontMetrics metrics = g.getFontMetrics(g.getFont());
        
        double metricsHeight = metrics.getHeight();
        // Literal backslash-n sequences become real line feeds, and each line feed gets a space
        // before it so the tokenizer splits there. A token that held a line feed then forces a
        // line break after it.
        java.util.StringTokenizer stText = new java.util.StringTokenizer(text.replaceAll("\\\\n", "\n").replaceAll("\n", " \n").trim(), " ");
        Rectangle2D rect;
        double maxWidth = 0;
        double zoom = 0.0;
        String line = null, lineTmp = "", token = null;
        String linePart;
        ArrayList<String> alLines = new ArrayList();
        boolean lineFeedFound = false;
        // The loop also runs while a token is still pending, so a token held back after a line
        // break is not lost when the tokenizer is empty.
        while(stText.hasMoreTokens() || token != null) {
            if (token == null) {
                token = stText.nextToken();
                if (token != null && token.indexOf("\n") != -1) {
                    lineFeedFound = true;
                }
                token = token.trim();
            }
            lineTmp += (lineTmp.length() == 0 ? "" : " ") + token;
            // Braces are highlight markers and are never drawn, so they are stripped before
            // measuring.
            rect = metrics.getStringBounds(lineTmp.replaceAll("[{}]", ""), g);
            if (rect.getWidth() > maxWidth) {
                maxWidth = rect.getWidth();
            }
            // Scale from the font's natural line height to the requested line height in pixels.
            // For example, lineHeight 0.05 on a 720-pixel screen with a metrics height of 20 gives
            // 36 / 20 = 1.8.
            zoom = (lineHeight * viScreen.getHeight()) / metricsHeight;
            // A line is closed once the scaled width of the candidate reaches the field width, or
            // after a token that ended in a line feed. The current token is then held back and
            // retried on the next pass, unless it is alone on the line.
            if (width <= rect.getWidth() * zoom || lineFeedFound) {
                lineTmp = "";
                // A single token wider than the field is placed on a line of its own rather than
                // retried, because retrying it would loop forever.
                if (line == null) {
                    alLines.add(token);
                    token = null;
                } else {
                    alLines.add(line);
                    line = null;
                }
            } else {
                line = lineTmp;
                token = null;
            }  
            lineFeedFound = false;
        }
        
        // This flushes the last partial line, which the loop leaves in lineTmp.
        if (lineTmp.length() > 0) {
            alLines.add(lineTmp);
        }
        linesQnt = alLines.size();
        
        lineMaxChars = 0;
        int lineChars;
        for (int i = 0; i < linesQnt; i ++) {
            lineChars = alLines.get(i).replaceAll("[{}]", "").length();
            if (lineChars > lineMaxChars) {
                lineMaxChars = lineChars;
            }
        }
        // One is added so the scroll-speed divisor in drawMultiLineText is never zero, even when
        // every line is empty after braces are stripped.
        lineMaxChars ++;
        
        char ch;
        int xOffset, yOffset;
        // Text of only white space or braces gives no lines or no width, so each side is at least
        // one pixel, as BufferedImage refuses a zero size; such text draws nothing.
        this.biText = new BufferedImage(Math.max(1, (int)Math.round(maxWidth)), Math.max(1, (int)Math.round(metricsHeight * linesQnt)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D gText = biText.createGraphics();
        gText.setFont(g.getFont());
        gText.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gText.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        gText.setColor(textColor);
        
        for (int i = 0; i < linesQnt; i ++) {
            line = alLines.get(i);
            xOffset = 0;
            // This is the baseline of line i in image pixels: one metrics height per line plus the
            // ascent. Leading is subtracted to match the one-line layout.
            yOffset = (int)Math.round(metricsHeight * i + g.getFontMetrics().getAscent() - g.getFontMetrics().getLeading());
            linePart = "";
            for (int j = 0; j < line.length(); j ++) {
                ch = line.charAt(j);
                // A brace switches the color for the text after it. The last character of a line
                // also flushes the pending part, so the tail is drawn even without a closing
                // brace.
                if (ch == '{' || ch == '}' || j == line.length() - 1) {
                    if (ch != '{' && ch != '}' && j == line.length() - 1) {
                        linePart += ch;
                    }
                    if (linePart.length() > 0) {
                        gText.drawString(linePart, xOffset, yOffset); 
                        // Parts are placed side by side using the unscaled metrics, because the
                        // whole image is scaled later when it is drawn.
                        xOffset += SwingUtilities.computeStringWidth(metrics, linePart);
                        linePart = "";
                    }
                    if (ch == '{') {
                        gText.setColor(highlightTextColor);
                    } else if (ch == '}') {
                        gText.setColor(textColor);
                    }
                } else {
                    linePart += ch;
                }
            }
        }
        g.dispose();
        
        gText.dispose();        
        resetScroll();            
        needToRecreateBuffer = false;   
    }    
    /**
     * Метод позволяет включить или выключить режим скроллинга текста.
     * @param scrollable Скролить текст или нет. Если текст помещается в отведенное
     * для него место, то скролинг не происходит.
     * @param beginTimeout Задержка перед началом скроллинга.
     * @param endTimeout Время отображения текста до его исчезновения.
     */
    public void setScrollable(boolean scrollable, int beginTimeout, int endTimeout) {
        if (this.scrollable != scrollable || this.beginTimeout != beginTimeout || this.endTimeout != endTimeout) {
            this.scrollable = scrollable;        
            this.beginTimeout = beginTimeout;
            this.endTimeout = endTimeout;
            // Turning scrolling off snaps the text back to its start position and clears the
            // timers.
            if (!scrollable) {
                resetScroll();
            }
        }
    }    

     
    /**
     * Метод обеспечивает вывод текста на заданый буфер.
     * Автоматически определяется различия по размеру выводимого текста.
     * Если текст не задан, ничего не происходит.
     * @param viScreen Буфер на который выводится текст.
     */    
    public int drawText(VolatileImage viScreen) {
        return drawText(viScreen, null);
    }
    /**
     * Метод обеспечивает вывод текста на заданый буфер.
     * Автоматически определяется различия по размеру выводимого текста.
     * Если текст не задан, ничего не происходит.
     * @param viScreen Буфер на который выводится текст.
     * @param clipRect Область отображения.
     */
    public int drawText(VolatileImage viScreen, Shape clipRect) {
        switch (textType) {
            case ONE_LINE_TEXT:
                return drawOneLineText(viScreen, clipRect);
            case MULTILINE_TEXT:
                return drawMultiLineText(viScreen, clipRect);
        }
        return 0;
    }
    private int drawOneLineText(VolatileImage viScreen, Shape clipRect) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        // Only the height matters here, because the one-line font size is derived from the pixel
        // height.
        if (viScreen.getHeight() != prevVIScreenHeight) {
            prevVIScreenHeight = viScreen.getHeight();
            needToRecreateBuffer = true;
        }            
        
        x = viScreen.getWidth() * textLeftPos + textScreenGapLeftPos;
        y = viScreen.getHeight() * textTopPos + textScreenGapTopPos;
        width = viScreen.getWidth() * textWidth + textScreenGapWidth;
        height = viScreen.getHeight() * textHeight + textScreenGapHeight;
        
        Rectangle2D.Double textClipRect = new Rectangle2D.Double();
        textClipRect.setRect(x, y, width, height);
        
        if (needToRecreateBuffer) {
            // The font size is the field height in pixels, so the image height tracks the field
            // height and the zoom stays near 1.
            createOneLineBufferedImage(viScreen, (int)Math.round(height));
        }
                
        /*
         * Коэффициент масштабирования. Исходный размер изображения 
         * задается высотой. По ней определяется базовая шкала.
         */
        double zoom = height / (double)biText.getHeight();
        /*
         * Условная ширина нашего изображения после масштабирования.
         */
        double finalWidth = (width / zoom);
        /*
         * Коэффициент для "исчезновения" текста.
         */
        float dAlpha = 1.0f;
        /*
         * Ширина выделенной для текста области превышает размер его изображения - 
         * выравниваем в соответствии с настройками.
         */
        if (finalWidth >= biText.getWidth()) {
            // The text fits. A negative offset shifts it right for right or center alignment: for
            // example, finalWidth 300 and an image width 200 give -100, or -50 when centered.
            textScrollPos = 0;
            if (alignment == RIGHT_ALIGNMENT) {
                textScrollPos = -(finalWidth - biText.getWidth());
            } else if (alignment == CENTER_ALIGNMENT) {
                textScrollPos = -(finalWidth - biText.getWidth()) / 2.0;
            }
        } else {
            /*
             * Если установлен режим скрола текста, и текст не помещается в рамке отображения,
             * начинаем его прокрутку по мере прошедшего времени.
             */
            if (scrollable) {
                long now = Calendar.getInstance().getTimeInMillis();
                // An offset of exactly 0 means the text is waiting at its start. The 0.1 offset
                // below marks that scrolling has begun, so this branch is not entered again.
                if (textScrollPos == 0) { 
                    lastScrollTime = 0L;
                    // запоминаем время в начале текста
                    if (lastBeginTime == 0L) {
                       lastBeginTime = now;
                    }
                    // Если пришло время, начинаем скролить текст.
                    if (now - lastBeginTime > beginTimeout) { 
                        lastBeginTime = 0L;
                        textScrollPos = 0.1;
                    }
                } else if (lastEndTime > 0 || textScrollPos + finalWidth >= biText.getWidth()) {
                    if (lastEndTime == 0L) {
                        lastEndTime = now;
                    }
                    // пришло время скрыть надпись и завершить скролинг
                    if (now - lastEndTime > endTimeout) {
                        lastEndTime = 0L;
                        textScrollPos = 0;
                    }
                    // скрываем текст, если до окончания скролинга остается меньше полсекунды.
                    if (alpha == 1f && now - lastEndTime > endTimeout - DISAPPEARING_TIMEOUT) {
                        dAlpha = - (float)(now - lastEndTime - endTimeout) / (float)DISAPPEARING_TIMEOUT;
                        if (dAlpha < 0f) {
                            dAlpha = 0f;
                        } else if (dAlpha > 1.0f) {
                            dAlpha = 1.0f;
                        }
                    }
                } else {
                    if (lastScrollTime == 0) {
                        textScrollPos += 0.1;
                    } else {
                        // The speed is proportional to the image height: 0.003 pixels per ms per
                        // pixel of height. For example, a height of 40 over 20 ms advances 2.4
                        // image pixels.
                        textScrollPos += 0.003 * (double)biText.getHeight() * (double)(now - lastScrollTime);
                    }
                    // The offset is clamped so the right edge of the text stops at the right edge
                    // of the field, and the end pause starts.
                    if (textScrollPos + finalWidth > biText.getWidth()) {
                        lastEndTime = now;
                        textScrollPos = biText.getWidth() - finalWidth;
                    }                    
                    lastScrollTime = now;
                }
            } else {
                textScrollPos = 0;
            }
        }
        Graphics2D g = viScreen.createGraphics();
        if (OSDScreen.renderPriorityQuality) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        } else {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        }
        
        if (clipRect != null) {
            g.setClip(clipRect);
        }
        // This intersects with any caller clip, so drawing never leaves the text field.
        g.clip(textClipRect);
        
        if (alpha < 1.0f || dAlpha < 1.0f) {
            // A custom alpha below 1 takes priority over the fade.
            AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha < 1.0f ? alpha : dAlpha);
            g.setComposite(ac);  
        }
        // The scroll offset is in image pixels, so it is multiplied by zoom before the translate
        // is applied in screen space.
        g.translate(x - textScrollPos * zoom, y);
        g.scale(zoom, zoom); 
        g.drawImage(biText, 0, 0, null);
        g.dispose();
        // This returns the scaled width of the whole text, not the visible width.
        return (int)Math.round(biText.getWidth() * zoom);
    }
    private int drawMultiLineText(VolatileImage viScreen, Shape clipRect) {
        // A lineHeight of 0 would make the font size 0 and the zoom 0, so nothing is drawn.
        if (text == null || text.length() == 0 || lineHeight == 0) {
            return 0;
        }
        // Both screen dimensions matter here, because line wrapping depends on the width in
        // pixels.
        if (viScreen.getHeight() != prevVIScreenHeight || viScreen.getWidth() != prevVIScreenWidth) {
            prevVIScreenHeight = viScreen.getHeight();
            prevVIScreenWidth = viScreen.getWidth();
            needToRecreateBuffer = true;
        }            
        
        x = viScreen.getWidth() * textLeftPos + textScreenGapLeftPos;
        y = viScreen.getHeight() * textTopPos + textScreenGapTopPos;
        width = viScreen.getWidth() * textWidth + textScreenGapWidth;
        height = viScreen.getHeight() * textHeight + textScreenGapHeight;
        
        Rectangle2D.Double textClipRect = new Rectangle2D.Double();
        textClipRect.setRect(x, y, width, height);
        
        if (needToRecreateBuffer) {
            createMultiLineBufferedImage(viScreen);
        }
        
        /*
         * Коэффициент масштабирования. Исходный размер изображения 
         * задается суммарной высотой строк. По ней определяется базовая шкала.
         */
        double linesHeight = linesQnt * lineHeight * viScreen.getHeight();
        double zoom = linesHeight / biText.getHeight();
        /*
         * Условная высота нашего изображения после масштабирования.
         */
        double finalHeight = (height / zoom);        
        
        /*
         * Коэффициент для "исчезновения" текста.
         */
        float dAlpha = 1.0f;        /*
         * Высота выделенной для текста области не меньше высоты строк - 
         * прокрутка не нужна.
         */
        if (height >= linesHeight) {
            textScrollPos = 0;
        } else {
            if (scrollable) {
                long now = Calendar.getInstance().getTimeInMillis();
                if (textScrollPos == 0) { 
                    lastScrollTime = 0L;
                    // запоминаем время в начале текста
                    if (lastBeginTime == 0L) {
                       lastBeginTime = now;
                    }
                    // Если пришло время, начинаем скролить текст.
                    if (now - lastBeginTime > beginTimeout) { 
                        lastBeginTime = 0L;
                        textScrollPos = 0.1;
                    }
                } else if (lastEndTime > 0 || textScrollPos + finalHeight >= biText.getHeight()) {
                    if (lastEndTime == 0L) {
                        lastEndTime = now;
                    }
                    // пришло время скрыть надпись и завершить скролинг
                    if (now - lastEndTime > endTimeout) {
                        lastEndTime = 0L;
                        textScrollPos = 0;
                    }
                    // скрываем текст, если до окончания скролинга остается меньше полсекунды.
                    if (alpha == 1f && now - lastEndTime > endTimeout - DISAPPEARING_TIMEOUT) {
                        dAlpha = - (float)(now - lastEndTime - endTimeout) / (float)DISAPPEARING_TIMEOUT;
                        if (dAlpha < 0f) {
                            dAlpha = 0f;
                        } else if (dAlpha > 1.0f) {
                            dAlpha = 1.0f;
                        }
                    }
                } else {
                    if (lastScrollTime == 0) {
                        textScrollPos += 0.1;
                    } else {
                        /*
                         Скорость прокрутки. Зависит от реальной высоты экрана и количества символов на экране.
                         */
                        textScrollPos += lineHeight * viScreen.getHeight() / lineMaxChars / 35.0 * (double)(now - lastScrollTime);
                    }
                    // The offset is clamped so the bottom of the text stops at the bottom of the
                    // field, and the end pause starts.
                    if (textScrollPos + finalHeight > biText.getHeight()) {
                        lastEndTime = now;
                        textScrollPos = biText.getHeight() - finalHeight;
                    }                    
                    lastScrollTime = now;
                }
            } else {
                textScrollPos = 0;
            }
        }
        Graphics2D g = viScreen.createGraphics();
        if (OSDScreen.renderPriorityQuality) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        } else {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        }
        if (clipRect != null) {
            g.setClip(clipRect);
        }
        g.clip(textClipRect);
        
        if (alpha < 1.0f || dAlpha < 1.0f) {
            AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha < 1.0f ? alpha : dAlpha);
            g.setComposite(ac);  
        }
        // Multiline text scrolls vertically only, and the alignment setting is not applied.
        g.translate(x, y - textScrollPos * zoom);
        g.scale(zoom, zoom); 
        g.drawImage(biText, 0, 0, null);

        g.dispose();
        return (int)Math.round(biText.getWidth() * zoom);
    }    
    /**
     * Zero in the timers means "not started", and the draw methods test for this.
     */
    private void resetScroll() {
        textScrollPos = 0;
        lastScrollTime = 0L;
        lastBeginTime = 0L;
        lastEndTime = 0L;
    }    
    /*
     * Метод позволяет установить выравнивание текста.
     * @param alignment Один из вариантов выравнивания {@link LEFT_ALIGNMENT, 
     * CENTER_ALIGNMENT, RIGHT_ALIGNMENT}
     */    
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }    
}
