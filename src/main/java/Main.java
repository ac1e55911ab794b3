/*
 * Builds the window, with a control bar for the algorithm, item count, comparisons per frame,
 * sort/stop and randomise, placed above the Board. Pressing the sort button creates a SortThread
 * tagged with a random id stored in activeThreadId. The thread only changes the array while its id
 * still matches, so replacing the id silences any older thread. stopRunning records the end time
 * and resets the button, the highlight and the sorting flag. A java.util.Timer repaints the board
 * every 16 ms, apart from the sort thread's own pacing. The compsPerFrame, sorting, swapN and
 * activeThreadId fields are read and written by SortThread.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Main extends JFrame {

    private Board board = new Board(this);
    /**
     * Number of swaps the sort thread performs between its 16 ms pauses.
     */
    public int compsPerFrame = 1;
    public boolean sorting = false;
    /**
     * Swap counter that SortThread increments and resets each time it reaches compsPerFrame.
     */
    public int swapN = 0;
    private SortThread sortThread = null;
    private JButton sortButton = null;
    /**
     * Id of the single SortThread whose swaps still take effect.
     */
    public double activeThreadId;

    public Main() {
        this.initUI();
    }

    public void stopRunning() {
        // sortButton is null until initUI assigns it, and this guard skips the reset before then.
        if (this.sortButton != null) {
            this.board.sortEnd = new Date();
            this.sortButton.setText("Sort items");
            // Called both from the button handler and from the sort thread when it finds the array
            // sorted.
            this.sortThread.stopThread();
            this.board.activeItems = new int[] { -1, -1 };
            this.sorting = false;
        }
    }

    private void initUI() {
        setLayout(new BorderLayout());
        JPanel cont = new JPanel(new BorderLayout());
        cont.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        /* top container */
        String[] comboBoxOpt = { "Bubble sort", "Cocktail sort", "Heap sort", "Insertion sort", "Merge sort", "Quick sort" };
        JComboBox comboBox = new JComboBox(comboBoxOpt);

        JPanel topCont = new JPanel(new BorderLayout());
        topCont.add(comboBox, BorderLayout.WEST);

        JPanel centerTopCont = new JPanel(new BorderLayout());

        JPanel itemsNCont = new JPanel(new BorderLayout());
        itemsNCont.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 10));
        itemsNCont.add(new JLabel("Number of items"), BorderLayout.NORTH);

        JTextField itemsNField = new JTextField(20);
        itemsNField.setText(String.valueOf(this.board.itemsN));
        itemsNField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                upd();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                upd();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                upd();
            }

            public void upd() {
                try {
                    // Runs on every edit, so each keystroke that leaves a valid integer
                    // regenerates the bars at once. Empty or non-numeric text throws
                    // NumberFormatException, which is swallowed, leaving the previous count in
                    // place.
                    board.itemsN = Integer.parseInt(itemsNField.getText());
                    board.randomiseItems();
                    board.repaint();
                } catch (Exception e) {
                }
            }
        });

        itemsNCont.add(itemsNField, BorderLayout.SOUTH);
        centerTopCont.add(itemsNCont, BorderLayout.WEST);

        JPanel compsPerFrameCont = new JPanel(new BorderLayout());
        compsPerFrameCont.add(new JLabel("Comparisons per frame"), BorderLayout.NORTH);

        JTextField compsPerFrameField = new JTextField(20);
        compsPerFrameField.setText(String.valueOf(this.compsPerFrame));
        compsPerFrameField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                upd();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                upd();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                upd();
            }

            public void upd() {
                try {
                    // Invalid text is ignored the same way, keeping the last valid value.
                    compsPerFrame = Integer.parseInt(compsPerFrameField.getText());
                } catch (Exception e) {
                }
            }
        });

        compsPerFrameCont.add(compsPerFrameField, BorderLayout.SOUTH);
        centerTopCont.add(compsPerFrameCont, BorderLayout.EAST);

        topCont.add(centerTopCont, BorderLayout.EAST);
        cont.add(topCont, BorderLayout.WEST);

        /* top right container */

        JPanel topRightCont = new JPanel(new BorderLayout());
        this.sortButton = new JButton("Sort items");
        this.sortButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String sortType = comboBox.getSelectedItem().toString();
                // The previous thread is stopped before a new one replaces the reference.
                if (sortThread != null)
                    sortThread.stopThread();

                // A fresh id is made even when this click stops sorting, so activeThreadId changes
                // and any still-running older thread stops swapping.
                double threadId = Math.random();

                sortThread = new SortThread(Main.this, board, sortType, threadId);
                activeThreadId = threadId;

                // When this flips sorting to false, the newly created thread is never started, and
                // stopRunning just resets the UI.
                sorting = !sorting;
                if (sorting) {
                    sortButton.setText("Stop sorting");
                    board.sortStart = new Date();
                    board.sortEnd = null;
                    sortThread.start();
                } else {
                    stopRunning();
                }
            }
        });
        topRightCont.add(this.sortButton, BorderLayout.WEST);

        JButton randomiseButton = new JButton("Randomise items");
        randomiseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                board.randomiseItems();
                board.repaint();
            }
        });

        topRightCont.add(randomiseButton, BorderLayout.EAST);
        cont.add(topRightCont, BorderLayout.EAST);

        add(cont, BorderLayout.NORTH);

        // randomiseItems scales bar heights to the board's actual height after layout, and the
        // board stays empty until items are first generated.
        this.board.setPreferredSize(new Dimension(1280, 720));
        add(this.board, BorderLayout.SOUTH);

        pack();
        setTitle("Java Sorter");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLocationRelativeTo(null);

        // Queues a repaint about 60 times a second, so the bars and timer update while the sort
        // thread runs.
        new Timer().scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                board.repaint();
            }
        }, 0, 16);
    }

    public static void main(String[] args) {
        new Main().setVisible(true);
    }

}
