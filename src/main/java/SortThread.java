/*
 * Runs one chosen sorting algorithm in place on board.items on its own thread, routing each write
 * through swapItems so the display can be paced and highlighted. swapItems acts only while the
 * thread is running, not interrupted, and its id equals main.activeThreadId. After every
 * compsPerFrame swaps it records the pair for highlighting and sleeps 16 ms. When the algorithm
 * returns, run checks whether the array is sorted and calls main.stopRunning. stopThread clears
 * running and interrupts, which also wakes a pending sleep.
 */
import java.util.Arrays;

public class SortThread extends Thread {

    public boolean running = true;
    private Board board;
    private Main main;
    private String sortType;
    private double threadId;

    public SortThread(Main main, Board board, String sortType, double threadId) {
        this.board = board;
        this.main = main;
        this.sortType = sortType;
        this.threadId = threadId;
    }

    /**
     * Sorts a copy and compares it element by element; costs O(n log n) per call.
     */
    private boolean checkForFinish() {
        int[] tmp = Arrays.copyOf(this.board.items, this.board.items.length);
        Arrays.sort(tmp);
        return Arrays.equals(tmp, this.board.items);
    }

    public void stopThread() {
        this.running = false;
        interrupt();
    }

    private void swapItems(int a, int b) {
        // Once this guard fails, the algorithms' loops keep comparing but no longer change the
        // array.
        if (this.running && !Thread.currentThread().isInterrupted() && this.main.activeThreadId == this.threadId) {
            int tmp = this.board.items[a];
            this.board.items[a] = this.board.items[b];
            this.board.items[b] = tmp;

            this.main.swapN++;
            // e.g. with compsPerFrame 5, every fifth swap pauses 16 ms, giving about five swaps
            // per frame.
            if (this.main.swapN >= this.main.compsPerFrame) {
                this.main.swapN = 0;
                this.board.activeItems = new int[] { a, b };
                try {
                    Thread.sleep(16);
                } catch (Exception e) {
                    // Catching the interrupt clears the thread's interrupt flag, so running is
                    // reset and the interrupt is raised again to keep later guards false.
                    this.running = false;
                    interrupt();
                }
            }
        }
    }

    private void bubbleSort() {
        for (int i = 0; i < this.board.items.length - 1; i++) {
            for (int j = 0; j < this.board.items.length - i - 1; j++) {
                if (this.board.items[j] > this.board.items[j + 1]) {
                    swapItems(j, j + 1);
                }
            }
        }
    }

    private void cocktailSort() {
        boolean goBack = false;
        int i = 0;
        // Sweeps right, then left, over adjacent pairs, with i kept in 0..length-2, until the
        // thread is stopped.
        while (this.running && !isInterrupted() && this.board.items.length > 1) {
            if (this.board.items[i] > this.board.items[i + 1]) {
                swapItems(i, i + 1);
            }

            if (goBack) {
                i--;
                if (i <= 0)
                    goBack = false;
            } else {
                i++;
                // At the last pair, the direction flips, and stepping back keeps i + 1 within the
                // array.
                if (i >= this.board.items.length - 1) {
                    goBack = true;
                    i--;
                }
            }

            // Checks sortedness after every step. stopRunning stops this thread, which ends the
            // loop.
            if (checkForFinish())
                this.main.stopRunning();
        }

    }

    private void insertionSort() {
        for (int i = 0; i < this.board.items.length; i++) {
            for (int j = i; j > 0; j--) {
                // The inner loop runs all the way to index 1, swapping only pairs that are out of
                // order.
                if (this.board.items[j] < this.board.items[j - 1]) {
                    swapItems(j, j - 1);
                }
            }
        }
    }

    /**
     * Uses the last element as pivot and moves smaller values before it. e.g. [3,1,2] with pivot
     * 2: 1 is swapped to index 0, giving [1,3,2], and the final swap gives [1,2,3] and returns 1.
     */
    private int partition(int l, int h) {
        int pivot = this.board.items[h];
        int i = (l - 1);

        for (int j = l; j < h; j++) {
            if (this.board.items[j] < pivot) {
                i++;
                swapItems(i, j);
            }
        }

        swapItems(i + 1, h);
        return i + 1;
    }

    private void quickSort(int l, int h) {
        if (l < h) {
            int m = partition(l, h);

            quickSort(l, m - 1);
            quickSort(m + 1, h);
        }
    }

    private void merge(int p, int q, int r) {
        // Skips the merge entirely once the thread has been stopped.
        if (!this.running)
            return;

        int n1 = q - p + 1;
        int n2 = r - q;

        int[] left = new int[n1];
        int[] right = new int[n2];

        for (int i = 0; i < n1; i++)
            left[i] = this.board.items[p + i];
        for (int j = 0; j < n2; j++)
            right[j] = this.board.items[q + j + 1];

        int k, i = 0, j = 0;
        for (k = p; i < n1 && j < n2; k++) {
            if (left[i] <= right[j]) {
                this.board.items[k] = left[i];
                // Swapping an index with itself leaves the value unchanged but counts toward
                // pacing and highlights k.
                swapItems(k, k);
                i++;
            } else {
                this.board.items[k] = right[j];
                swapItems(k, k);
                j++;
            }
        }

        while (i < n1) {
            this.board.items[k] = left[i];
            swapItems(k, k);
            i++;
            k++;
        }

        while (j < n2) {
            this.board.items[k] = right[j];
            swapItems(k, k);
            j++;
            k++;
        }
    }

    private void mergeSort(int l, int h) {
        if (l < h) {
            // e.g. l=0, h=5 gives m=2, so ranges 0..2 and 3..5 are sorted, then merged.
            int m = (l + h) / 2;

            mergeSort(l, m);
            mergeSort(m + 1, h);
            merge(l, m, h);
        }
    }

    private void heapify(int n, int i) {
        int largest = i;
        int l = 2 * i + 1;
        int r = 2 * i + 2;

        if (l < n && this.board.items[l] > this.board.items[largest])
            largest = l;

        if (r < n && this.board.items[r] > this.board.items[largest])
            largest = r;

        if (largest != i) {
            swapItems(i, largest);
            heapify(n, largest);
        }
    }

    private void heapSort() {
        // Builds a max-heap from the last parent down, e.g. length 128 starts at index 63.
        for (int i = this.board.items.length / 2 - 1; i >= 0; i--)
            heapify(this.board.items.length, i);

        for (int i = this.board.items.length - 1; i >= 0; i--) {
            // Moves the current maximum to index i, then restores the heap on the shrunk range
            // 0..i-1.
            swapItems(0, i);
            heapify(i, 0);
        }
    }

    @Override
    public void run() {
        // Matches the combo box labels in Main, and an unmatched name leaves the array untouched.
        switch (this.sortType) {
            case "Bubble sort":
                bubbleSort();
                break;

            case "Cocktail sort":
                cocktailSort();
                break;

            case "Heap sort":
                heapSort();
                break;

            case "Insertion sort":
                insertionSort();
                break;

            case "Merge sort":
                mergeSort(0, this.board.items.length - 1);
                break;

            case "Quick sort":
                quickSort(0, this.board.items.length - 1);
                break;
        }

        // Also runs after a stop, calling stopRunning only if the array ended up sorted.
        if (checkForFinish())
            this.main.stopRunning();
    }

}
