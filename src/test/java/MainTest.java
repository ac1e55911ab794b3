/*
 * JUnit 5 tests that drive the sorter window through its real Swing components rather than calling
 * sorting code directly. Before each test a fresh Main is shown, and the Board and the two text
 * fields are found by walking its content pane. Buttons are looked up by their label and clicked.
 * Sort tests poll the shared sorting flag with waitFor until the run ends. After each test any
 * running sort is stopped before every frame is disposed.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public class MainTest {

    private Main main;
    private Board board;
    private JTextField itemsNField;
    private JTextField compsPerFrameField;

    @BeforeEach
    public void openWindow() {
        this.main = new Main();
        this.main.setVisible(true);
        // Takes the first Board in the depth-first order that find returns.
        this.board = find(this.main.getContentPane(), Board.class).get(0);
        List<JTextField> fields = find(this.main.getContentPane(), JTextField.class);
        // Which field is which depends on find's traversal order; if the layout put the
        // comparisons field first, these two would swap.
        this.itemsNField = fields.get(0);
        this.compsPerFrameField = fields.get(1);
    }

    @AfterEach
    public void closeWindows() {
        // Clicks the same button the user would, so the sort is stopped before the frames are
        // disposed.
        if (this.main.sorting) {
            button("Stop sorting").doClick();
        }
        // Disposes every frame, including the second window that mainOpensTheWindow opens, not
        // only this.main.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    /**
     * Searches depth first, so each component is listed before its children and siblings keep
     * their order. A match that is also a Container is still searched for nested matches. A
     * container with no children gives an empty list.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private JButton button(String text) {
        for (JButton b : find(this.main.getContentPane(), JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        // Throwing makes a missing or renamed button fail the test at once instead of returning
        // null.
        throw new AssertionError("no button " + text);
    }

    /**
     * Polls every 10 ms and fails once the deadline passes while the condition is still false. For
     * example, 5000 ms allows about 500 polls. A condition that is already true returns without
     * checking the clock.
     */
    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(10);
        }
    }

    /**
     * Compares against a sorted copy, so the array under test is never reordered.
     */
    private static boolean isSorted(int[] items) {
        int[] sorted = items.clone();
        Arrays.sort(sorted);
        return Arrays.equals(sorted, items);
    }

    @Test
    public void mainOpensTheWindow() {
        // main creates its own Main, so the loop looks for a showing frame other than this.main;
        // if there are several, the last one seen is used.
        Main.main(new String[0]);
        Frame opened = null;
        for (Frame frame : Frame.getFrames()) {
            if (frame != this.main && frame.isShowing()) {
                opened = frame;
            }
        }
        assertNotNull(opened);
        assertEquals("Java Sorter", opened.getTitle());
        Container pane = ((Main) opened).getContentPane();
        // Six entries match the algorithm indices 0 to 5 used by the parameterised tests.
        assertEquals(6, find(pane, JComboBox.class).get(0).getItemCount());
        assertEquals(2, find(pane, JTextField.class).size());
        assertEquals(1, find(pane, Board.class).size());
        List<String> texts = new ArrayList<>();
        for (JButton b : find(pane, JButton.class)) {
            texts.add(b.getText());
        }
        assertTrue(texts.containsAll(List.of("Sort items", "Randomise items")), texts.toString());
    }

    @Test
    public void randomiseFillsTheBoard() {
        button("Randomise items").doClick();
        assertEquals(this.board.itemsN, this.board.items.length);
        for (int item : this.board.items) {
            assertTrue(item >= 1 && item <= this.board.getHeight(), "height " + item);
        }
    }

    @Test
    public void numberOfItemsRandomisesAndIgnoresText() {
        // Only the text is set and nothing is clicked, so the field's own listener must rebuild
        // the items.
        this.itemsNField.setText("40");
        assertEquals(40, this.board.items.length);
        int[] items = this.board.items;
        // A value that does not parse must leave the same array instance in place and keep itemsN
        // at 40.
        this.itemsNField.setText("4x");
        assertSame(items, this.board.items);
        assertEquals(40, this.board.itemsN);
    }

    @Test
    public void comparisonsPerFrameIsSetAndIgnoresText() {
        this.compsPerFrameField.setText("250");
        assertEquals(250, this.main.compsPerFrame);
        this.compsPerFrameField.setText("abc");
        assertEquals(250, this.main.compsPerFrame);
    }

    @Test
    public void loweredComparisonsPerFrameStillPacesTheSort() throws InterruptedException {
        // With swapN at 5 and one comparison per frame, the sort is expected to still be running
        // and unsorted after 300 ms.
        this.main.swapN = 5;
        this.compsPerFrameField.setText("1");
        button("Randomise items").doClick();
        button("Sort items").doClick();
        Thread.sleep(300);
        assertTrue(this.main.sorting);
        assertFalse(isSorted(this.board.items));
    }

    @ParameterizedTest
    @ValueSource(ints = { 0, 1, 2, 3, 4, 5 })
    public void sortFinishesWithTheItemsSorted(int algorithm) throws InterruptedException {
        this.compsPerFrameField.setText("1000");
        find(this.main.getContentPane(), JComboBox.class).get(0).setSelectedIndex(algorithm);
        JButton sortButton = button("Sort items");
        // The first run sorts the starting items. The second run starts from freshly randomised
        // items and is checked against a copy sorted by Arrays.sort.
        sortButton.doClick();
        waitFor(() -> !this.main.sorting, 5000);

        button("Randomise items").doClick();
        int[] expected = this.board.items.clone();
        Arrays.sort(expected);
        sortButton.doClick();
        waitFor(() -> !this.main.sorting, 20000);

        assertEquals("Sort items", sortButton.getText());
        assertArrayEquals(expected, this.board.items);
        assertNotNull(this.board.sortEnd);
    }

    @ParameterizedTest
    @ValueSource(ints = { 0, 1, 2, 3, 4, 5 })
    public void stopLeavesTheItemsAsTheyAre(int algorithm) throws InterruptedException {
        find(this.main.getContentPane(), JComboBox.class).get(0).setSelectedIndex(algorithm);
        button("Randomise items").doClick();
        int[] before = this.board.items.clone();
        JButton sortButton = button("Sort items");
        sortButton.doClick();
        assertEquals("Stop sorting", sortButton.getText());
        // Waits until at least one item has moved, so the stop lands part way through the run.
        waitFor(() -> !Arrays.equals(before, this.board.items), 5000);

        sortButton.doClick();
        assertEquals("Sort items", sortButton.getText());
        assertFalse(this.main.sorting);
        Thread.sleep(50); // a merge under way when stopped still completes
        // Two snapshots 100 ms apart must match, showing that nothing changes after the stop. The
        // snapshot must also still be unsorted, showing the stop came before the sort finished.
        int[] stopped = this.board.items.clone();
        Thread.sleep(100);
        assertArrayEquals(stopped, this.board.items);
        assertFalse(isSorted(stopped));
    }

    @Test
    public void elapsedTimeIsDrawnByItsRule() {
        Graphics image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB).getGraphics();
        List<String> drawn = new ArrayList<>();
        // Overriding drawString records each string the board paints instead of drawing it.
        Graphics recorder = new DebugGraphics(image) {
            @Override
            public void drawString(String text, int x, int y) {
                drawn.add(text);
            }
        };
        // A start at time zero makes each end value the elapsed milliseconds: 500 gives 500ms,
        // 1500 gives 1s 500ms, and 61500 gives 1min 1s 500ms. Exactly three strings are expected,
        // so each paint must draw only this one string.
        this.board.sortStart = new Date(0);
        for (long end : new long[] { 500, 1500, 61500 }) {
            this.board.sortEnd = new Date(end);
            this.board.paintComponent(recorder);
        }
        assertEquals(List.of("Time elapsed: 500ms", "Time elapsed: 1s 500ms", "Time elapsed: 1min 1s 500ms"), drawn);
    }

}
