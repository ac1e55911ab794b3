/*
 * Holds the array of bar heights being sorted and draws it as a bar chart on a white background,
 * plus a live elapsed-time label. randomiseItems fills itemsN values scaled to the panel height,
 * and paintComponent clears the panel, then draws the bars and the timer. Main and the sort thread
 * read and write items, activeItems, sortStart and sortEnd directly.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.JPanel;

public class Board extends JPanel {

    private Main main;

    /**
     * Stays empty until randomiseItems runs; drawItems skips an empty array.
     */
    public int[] items = {};
    /**
     * The two indices drawn in red while a sort runs; -1 matches no bar.
     */
    public int[] activeItems = { -1, -1 };
    public int itemsN = 128;
    public Date sortStart = null;
    public Date sortEnd = null;

    public Board(Main main) {
        this.main = main;
    }

    public void randomiseItems() {
        this.sortStart = null;
        this.sortEnd = null;

        Dimension dim = getSize();
        this.items = new int[this.itemsN];

        for (int i = 0; i < this.itemsN; i++) {
            // Math.random() is in [0,1), so with a height of 720 the floor gives 0..719 and the +1
            // gives 1..720, making every bar visible and no taller than the panel.
            this.items[i] = (int) (Math.floor(Math.random() * dim.height) + 1);
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawOnCanvas(g);
    }

    private void drawItems(Graphics g) {
        if (this.items.length > 0) {
            Dimension dim = getSize();
            // Integer division, e.g. 1280 / 128 = 10 px per bar; more items than pixels gives
            // width 0.
            int size = dim.width / this.items.length;

            for (int i = 0; i < this.items.length; i++) {
                g.setColor((this.main.sorting && (this.activeItems[0] == i || this.activeItems[1] == i)) ? Color.red : Color.black);
                g.fillRect(i * size, dim.height - this.items[i], size, this.items[i]);
            }
        }
    }

    private String formatTime(long time) {
        if (time < 1000) {
            return time + "ms";
        } else if (time < 60000) {
            // e.g. 12345 ms becomes "12s 345ms".
            return (int) Math.floor((double) time / 1000) + "s " + (time % 1000) + "ms";
        } else if (time < 3600000) {
            // e.g. 125300 ms becomes "2min 5s 300ms".
            return (int) Math.floor(time / 60000) + "min " + (int) Math.floor((double) (time % 60000) / 1000) + "s " + (time % 1000) + "ms";
        } else {
            return String.valueOf(time);
        }
    }

    private void drawInfo(Graphics g) {
        if (this.sortStart != null) {
            g.setFont(new Font("SansSerif", Font.PLAIN, 14));
            g.setColor(Color.blue);

            // While sortEnd is null, the time is measured against now, so the label keeps counting
            // on each repaint.
            long diff = (this.sortEnd == null ? new Date() : this.sortEnd).getTime() - this.sortStart.getTime();
            g.drawString("Time elapsed: " + formatTime(diff), 10, 20);
        }
    }

    private void drawOnCanvas(Graphics g) {
        Dimension dim = getSize();

        g.setColor(Color.white);
        g.fillRect(0, 0, dim.width, dim.height);

        drawItems(g);
        drawInfo(g);
    }

}
