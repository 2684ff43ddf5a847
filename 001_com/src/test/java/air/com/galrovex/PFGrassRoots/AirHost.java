/*
 * One Robolectric test, run, walks the calls file line by line. For each line it gets or creates
 * the named extension's context, turns the JSON text into FREObjects through arguments and value,
 * and invokes the function. After every call, settle pumps the main looper and reports what
 * happened. The four fields carry state across lines: contexts and functions are built once per
 * extension, printed tracks which status events were already shown, and started holds the live
 * activities. One game activity hosts every context, and the store is bound before the first call.
 */
package air.com.galrovex.PFGrassRoots;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.PlayStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The example host: does AIR's part for the extensions under Robolectric. It reads the calls file
 * named by -Dcalls, one call a line (the extension's class, the function's name, its arguments as
 * a JSON array), and prints what each call returns, the status events it dispatched and the
 * activities it started, which it starts and, once they finish, destroys, as Android would. Its
 * Play Store sells two products and answers the purchase screens those activities open.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {
    /**
     * Keyed by extension class name, so each extension is created only once and later lines reuse
     * its context and its state.
     */
    private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();
    /**
     * Each context's function map, fetched once. Its key set is also the list of contexts that
     * settle polls for status events.
     */
    private final Map<FREContext, Map<String, FREFunction>> functions = new HashMap<FREContext, Map<String, FREFunction>>();
    /**
     * The count of each context's status events already printed, so settle prints only the ones
     * added after it.
     */
    private final Map<FREContext, Integer> printed = new HashMap<FREContext, Integer>();
    /**
     * Activities launched from intents and not yet destroyed. answer delivers purchase results to
     * these, and settle destroys the ones that finish.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    private Activity game;
    private PlayStore store;

    @Test
    public void run() throws Exception {
        // Sends Android log output to stdout, so log lines interleave with the printed calls and
        // results.
        ShadowLog.stream = System.out;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Installed before any call, so a bind to the billing intent during a call already
        // resolves to this store.
        store = installStore();
        store.addProduct("{productId: gems_small, type: inapp, price: '$0.99', price_amount_micros: 990000,"
                + " price_currency_code: USD, title: 'Small gem pouch', description: '20 gems'}");
        store.addProduct("{productId: gems_large, type: inapp, price: '$4.99', price_amount_micros: 4990000,"
                + " price_currency_code: USD, title: 'Large gem chest', description: '120 gems'}");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The line is split into at most three parts, so the JSON arguments keep their spaces.
            // For example, 'X Buy ["a b", 2]' gives X, Buy and '["a b", 2]'.
            String[] call = line.trim().split("\\s+", 3);
            // A blank line splits into a single empty part, so it is skipped along with any line
            // whose first word starts with #.
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            FREContext context = context(call[0]);
            // By this point the context already exists, so an unknown function name still leaves
            // its extension initialised.
            FREFunction function = functions.get(context).get(call[1]);
            if (function == null) {
                System.out.println("< no function " + call[1]);
                continue;
            }
            try {
                // A missing argument list becomes an empty array. The result is printed through
                // string concatenation, so a null result prints as null.
                System.out.println("< returns " + function.call(context, arguments(call.length > 2 ? call[2] : "[]")));
            } catch (RuntimeException e) {
                System.out.println("< throws " + e);
            }
            // Settling after every call makes its events, activities and purchase answers print
            // before the next line's output.
            settle();
        }
    }

    /** AIR creates an extension's context once, then asks it for its functions. */
    private FREContext context(String extensionClass) throws Exception {
        FREContext context = contexts.get(extensionClass);
        if (context == null) {
            // The extension class must have a public no-argument constructor, and initialize runs
            // before createContext.
            FREExtension extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
            extension.initialize();
            context = extension.createContext("");
            context.setActivity(game);
            contexts.put(extensionClass, context);
            // Registering the context here is also what makes settle poll its status events from
            // now on.
            functions.put(context, context.getFunctions());
        }
        return context;
    }

    /**
     * Builds one FREObject per element of the JSON array text, so '[]' gives an empty argument
     * array.
     */
    private static FREObject[] arguments(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        FREObject[] args = new FREObject[array.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = value(array.get(i));
        }
        return args;
    }

    /**
     * Converts recursively: JSON arrays become FREArrays, and strings and booleans map directly.
     * Any other value, such as JSON null, becomes a null argument.
     */
    private static FREObject value(Object json) throws Exception {
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            FREArray items = FREArray.newArray(array.length());
            for (int i = 0; i < array.length(); i++) {
                items.setObjectAt(i, value(array.get(i)));
            }
            return items;
        } else if (json instanceof String) {
            return FREObject.newObject((String) json);
        } else if (json instanceof Integer) {
            return FREObject.newObject((Integer) json);
        } else if (json instanceof Number) {
            return FREObject.newObject(((Number) json).doubleValue());
        } else if (json instanceof Boolean) {
            return FREObject.newObject((Boolean) json);
        }
        return null;
    }

    /**
     * Lets the main looper and the background work run for a while, printing each status event
     * and starting each activity as it comes.
     */
    private void settle() throws Exception {
        // Twenty rounds with a 50 ms sleep give background threads roughly a second to post
        // results. Events that arrive later are printed during a later call's settle.
        for (int round = 0; round < 20; round++) {
            // Runs everything queued on the main looper, including callbacks that background
            // threads posted.
            shadowOf(Looper.getMainLooper()).idle();
            for (FREContext context : functions.keySet()) {
                List<String[]> events = context.getStatusEvents();
                Integer seen = printed.get(context);
                // A context seen for the first time has no count and starts at zero. After that,
                // only events past the stored count are printed.
                for (String[] event : events.subList(seen == null ? 0 : seen, events.size())) {
                    System.out.println("< status " + event[0] + " " + event[1]);
                }
                printed.put(context, events.size());
            }
            Intent intent;
            // Drains every recorded activity start, including starts made by activities set up
            // inside this loop.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Purchase-screen intents are answered by the store and are never started as
                // activities.
                if (PlayStore.PURCHASE_SCREEN.equals(intent.getAction())) {
                    answer(intent);
                    continue;
                }
                System.out.println("< started " + intent.getComponent().getClassName() + " " + intent.getExtras());
                startActivity(intent);
            }
            // Loops over a copy because finished controllers are removed from started inside the
            // loop.
            for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(started)) {
                if (controller.get().isFinishing()) {
                    System.out.println("< finished " + controller.get().getClass().getName());
                    // Takes the finished activity through pause, stop and destroy, so its teardown
                    // callbacks run.
                    controller.pause().stop().destroy();
                    started.remove(controller);
                }
            }
            Thread.sleep(50);
        }
    }

    private void startActivity(Intent intent) throws Exception {
        // The intent's component must name an Activity subclass; asSubclass throws otherwise.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup creates, starts and resumes the activity with this intent. The controller is kept
        // so later rounds can see it finish.
        started.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** The device's billing: its intent resolves to the Play Store's stand-in, whose binder binding it hands over. */
    public static PlayStore installStore() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", PlayStore.class.getName());
        PlayStore store = new PlayStore(application);
        // The package manager must list the service and its intent filter, or the bind intent
        // would not resolve.
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(application.getPackageManager()).addIntentFilterForService(name, new IntentFilter(bind.getAction()));
        // Binding with this intent connects straight to store, which serves as the service's
        // binder.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, name, store);
        return store;
    }

    /** The purchase screen answers the started activity that opened it with the store's result. */
    private void answer(Intent screen) throws Exception {
        // store.answer chooses the result code and data for this particular screen.
        Instrumentation.ActivityResult result = store.answer(screen);
        System.out.println("< purchase screen " + screen.getExtras() + " answers " + result.getResultCode() + " "
                + result.getResultData().getExtras());
        // Each unfinished started activity that has made an intent-sender request receives the
        // result, under that request's own code.
        for (ActivityController<?> controller : started) {
            ShadowActivity activity = shadowOf(controller.get());
            if (activity.getLastIntentSenderRequest() != null && !controller.get().isFinishing()) {
                activity.callOnActivityResult(activity.getLastIntentSenderRequest().requestCode, result.getResultCode(),
                        result.getResultData());
            }
        }
    }
}
