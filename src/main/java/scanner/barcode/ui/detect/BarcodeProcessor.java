package scanner.barcode.ui.detect;

import c.b.a.b.i.h.x7;
import c.b.d.a.c.e_2;
import c.b.d.a.c.i_2;
import c.b.d.b.a.d.f_2;
import c.b.d.b.a.d.g_2;

import app.logging.LogManager;
import app.logging.Logger;

import scanner.barcode.ui.FrameProcessor;

import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The barcode processor detects and outputs barcode objects (contents, type) and bounding box in the
 * input image.
 */
public class BarcodeProcessor extends FrameProcessor {

    public final c.b.d.b.a.b_2 scanner;

    public BarcodeProcessor(List<Integer> formats) {
        // Null or empty formats give flags 0. Example: [1, 256] gives 1 | 256 = 257.
        int and = 0;
        if ((formats != null) && (!formats.isEmpty())) {

            // Holds all but the first element; a single format leaves it empty and the result is
            // that format.
            int[] remain = new int[formats.size() - 1];
            for (int i = 1; i < formats.size(); i++) {
                remain[i - 1] = formats.get(i);
            }

            // combine all format flags
            and = formats.get(0);
            for (int i = 0; i < remain.length; i++) {
                and = and | remain[i];
            }
        }

        c.b.d.b.a.c_2 options = new c.b.d.b.a.c_2(and, null, null);
        c.b.a.b.c.a_2.i(options, "You must provide a valid BarcodeScannerOptions.");
        c.b.d.b.a.d.a_2 factory = (c.b.d.b.a.d.a_2) i_2.b().a(c.b.d.b.a.d.a_2.class);
        x7 context = factory.a;
        f_2 instances = factory.b;
        Object task;
        // reuse the task created for equal options
        synchronized (instances.a) {
            if (instances.a.containsKey(options)) {
                task = instances.a.get(options);
            } else {
                task = instances.a(options);
                instances.a.put(options, task);
            }
        }
        e_2 executorSelector = factory.c;
        Executor optionsExecutor = options.b;
        // An executor set in the options wins over the factory default.
        Executor executor = optionsExecutor == null
            ? (Executor) executorSelector.a.get() : optionsExecutor;
        scanner = new BarcodeScannerImpl(context, options, (g_2) task, executor);
    }

    public static final Logger logger =
      LogManager.getLogger("mlks:BarcodeScanningProcessor");
    /**
     * Static, so one map is shared by all processors.
     */
    public static final HashMap formatNames = new FormatMap();
}
