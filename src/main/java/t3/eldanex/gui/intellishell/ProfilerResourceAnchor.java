/*
 * Builds ASCII-art animations from classpath text resources and hands them to
 * ChangeTypeMenuListener for playback on the connection tab. Each show method reads a resource,
 * turns it into a list of whole-text frames and starts playback with a direct run call, so it must
 * be called on the UI thread. Both animations use 25 frames per second: the banner has 4 × 25 =
 * 100 frames (about four seconds) and the manatee has 3 × 25 = 75 frames (about three seconds).
 */
package t3.eldanex.gui.intellishell;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ProfilerResourceAnchor
{
    private final ConnectionTab tab;

    public ProfilerResourceAnchor(ConnectionTab tab)
    {
        this.tab = tab;
    }

    void showBanner()
    {
        int fps = 25;
        String content = readResource("/t3/eldanex/gui/intellishell/banner.ascii");
        List list = buildBanner(content, fps);
        ChangeTypeMenuListener runnable = new ChangeTypeMenuListener(tab, list, fps);
        runnable.run();
    }

    void showManatee()
    {
        int fps = 25;
        String content = readResource("/t3/eldanex/gui/intellishell/manatee.ascii");
        List blendArray = buildManatee(content, fps);
        ChangeTypeMenuListener runnable = new ChangeTypeMenuListener(tab, blendArray, fps);
        runnable.run();
    }

    /**
     * Returns an empty string when the resource is missing or cannot be read. Carriage returns are
     * removed so that splitting on newline also works for CRLF files.
     */
    private String readResource(String path)
    {
        String content = "";
        try (InputStream is = ProfilerResourceAnchor.class.getResourceAsStream(path)) {
            if (is != null) {
                content = IOUtils.toString(is, Charset.forName("UTF-8"));
                content = content.replace("\r", "");
            }
        }
        catch (IOException ex) {
        }
        return content;
    }

    /**
     * Length of the longest line, or 0 for an empty array.
     */
    private int maxWidth(String[] lines)
    {
        return (int) Arrays.stream(lines)
                .map(String::length)
                .max(Integer::compareTo)
                .orElse(0);
    }

    private List buildBanner(String content, int intervalFps)
    {
        String[] lines = content.split("\n");
        // Two extra columns keep the closing bar clear of the widest line.
        int width = maxWidth(lines) + 2;
        int frames = Math.max(1, 4 * intervalFps);
        List list = new ArrayList();
        for (int index = 0; index < frames; ++index) {
            // The leading padding shrinks as the animation progresses...
            double progress = (double) (index + 1) / frames;
            // Padding shrinks at twice the progress rate and reaches zero halfway through. With
            // width 42 and 100 frames: frame 0 has progress 0.01, round(0.84) = 1, giving 41
            // spaces; from progress 0.5 onward, Math.max holds it at 0.
            int barCount = Math.max(0, width - (int) Math.round((double) width * 2 * progress));
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append("// ");
                sb.append(StringUtils.repeat(' ', barCount));
                // Each line is cut to the room left after the padding, so padding, text and fill
                // always add up to width before the closing bar.
                int lineWidth = Math.min(line.length(), width - barCount);
                // This causes a little "flicker" on the logo...
                if (progress < 0.75 && index % intervalFps < intervalFps / 5) {
                    // At 25 fps, index % 25 < 5 blanks frames 0–4, 25–29 and 50–54; from frame 74
                    // on, progress is at least 0.75 and the logo stays visible.
                    lineWidth = 0;
                }
                int fillCount = width - barCount - lineWidth;
                sb.append(line, 0, lineWidth);
                sb.append(StringUtils.repeat(' ', fillCount));
                sb.append("|\n");
            }
            list.add(sb.toString());
        }
        return list;
    }

    private List buildManatee(String content, int frameCount)
    {
        // This builds the manatee animation...
        String line;
        String[] lines = content.split("\n");
        int width = maxWidth(lines);
        // frameCount is the frame rate here, so 3 × 25 gives 75 frames.
        int frames = Math.max(1, 3 * frameCount);
        List blendArray = new ArrayList();
        for (int index = 0; index < frames; ++index) {
            double blend = (double) (index + 1) / frames;
            // Easing: sin(blend·π/2) rises quickly at first, then slows as it reaches 1.
            blend = Math.sin(blend * Math.PI / 2.0);
            // sin(1.5π·blend) is 1 at blend 1/3, 0 at 2/3 and −1 at 1. Taking the absolute value
            // makes the art sweep out, back in and out again. On the last frame, y equals the line
            // count and x the width, so no wave row appears and every line is drawn in full.
            double phase = Math.sin(blend * 1.5 * Math.PI);
            int y_coord = (int) Math.round((double) lines.length * Math.abs(phase));
            int x_coord = (int) Math.round((double) width * Math.abs(phase));
            StringBuilder sb = new StringBuilder();
            for (int row = 0; row < lines.length; ++row) {
                if (row == y_coord) {
                    // The wave row is width characters wide and switches between '~' and '*' every
                    // 5 frames.
                    if (index / 5 % 2 == 0) {
                        sb.append(StringUtils.repeat('~', width));
                    }
                    else {
                        sb.append(StringUtils.repeat('*', width));
                    }
                }
                else if (row > y_coord) {
                    // Rows below the wave are blank up to x, followed by one angle character that
                    // flips on each frame.
                    sb.append(StringUtils.repeat(' ', x_coord));
                    if (index % 2 == 0) {
                        sb.append(">");
                    }
                    else {
                        sb.append("<");
                    }
                }
                else {
                    // Rows above the wave show the art cut and padded to x columns. Their angle
                    // character always points the opposite way to the rows below.
                    line = lines[row];
                    int lineWidth = Math.min(line.length(), x_coord);
                    int fillCount = x_coord - lineWidth;
                    sb.append(line, 0, lineWidth);
                    sb.append(StringUtils.repeat(' ', fillCount));
                    if (index % 2 == 0) {
                        sb.append("<");
                    }
                    else {
                        sb.append(">");
                    }
                }
                sb.append('\n');
            }
            blendArray.add(sb.toString());
        }
        return blendArray;
    }
}
