/*
 * Unit checks for small helpers: PositionalPool through a subclass that names and records
 * elements, FlagUtils, Glide's configured decode format, ColorFilterTarget against a fake
 * GlideDrawable, ClearingTarget against a proxied Request, and InterstitialHelperBase's audio
 * receiver. The pool cases trace how positions map to array slots by modulo, and which elements
 * are kept, moved or recycled when the array grows. The receiver case sets the static fields it
 * depends on before each step, because they are shared across the whole class and outlive a single
 * call.
 */
package com.mivorio.dev518376.app530755;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.PixelFormat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SquaringDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
    /** A pool of strings that records what it recycles. */
    static final class Pool extends PositionalPool<String>
    {
        /**
         * Every element handed to recycleElement, in order, so a test can tell which element was
         * let go.
         */
        final List<String> recycled = new ArrayList<String>();
        /**
         * Counts creations, so the elements read e0, e1 and onward in the order the pool made
         * them.
         */
        private int created;

        Pool(int growthStep, int minSize)
        {
            super(growthStep, minSize);
        }

        protected String[] newArray(int size) { return new String[size]; }
        protected String createElement() { return "e" + created++; }
        protected void recycleElement(String element) { recycled.add(element); }
    }

    @Test
    public void poolGivesEachPositionItsOwnElementWhileTheArrayHoldsCount()
    {
        // With a minimum size of 8, all five positions fit, so each gets its own element: position
        // 2 is made first (e0) and position 4 second (e1).
        Pool pool = new Pool(4, 8);
        pool.ensureCapacity(0, 5);
        String third = pool.obtain(2);
        assertEquals("e0", third);
        assertEquals("e1", pool.obtain(4));
        assertSame(third, pool.obtain(2));

        // Growing copies the elements over.
        pool.ensureCapacity(6, 5);
        assertSame(third, pool.obtain(2));
        assertTrue(pool.recycled.isEmpty());
    }

    @Test
    public void poolSharesSlotsByModuloAndRecyclesAnotherPositionsElement()
    {
        // Here the pool has four slots, so position 5 lands on slot 5 mod 4 = 1, the same slot as
        // position 1.
        Pool pool = new Pool(4, 2);
        pool.ensureCapacity(0, 10);
        String first = pool.obtain(1);
        assertSame(first, pool.obtain(1));
        assertTrue(pool.recycled.isEmpty());
        // Position 5 shares slot 1: its element is recycled and handed on.
        assertSame(first, pool.obtain(5));
        assertEquals(1, pool.recycled.size());
        // Asking again for the position that now owns the slot neither recycles nor creates.
        assertSame(first, pool.obtain(5));
        assertEquals(1, pool.recycled.size());
    }

    @Test
    public void growingKeepsUsedSlotsAtTheirNewIndexAndRecyclesUnusedOnes()
    {
        Pool pool = new Pool(4, 2);
        pool.ensureCapacity(0, 10);
        // Position 5 sits in slot 1 of the four-slot array and is recorded there.
        String five = pool.obtain(5);
        // While count fits the array, a position takes its own slot without recording it.
        pool.ensureCapacity(4, 3);
        String unrecorded = pool.obtain(2);

        // After growing to 12 slots the unrecorded element in slot 2 is recycled, while position
        // 5's element moves to slot 5 since 5 mod 12 = 5.
        pool.ensureCapacity(8, 10);
        assertEquals(1, pool.recycled.size());
        assertSame(unrecorded, pool.recycled.get(0));
        // 12 slots now: position 5 keeps its element in slot 5.
        assertSame(five, pool.obtain(5));
        assertEquals(1, pool.recycled.size());
    }

    @Test
    public void flagIsTheBitWithValue8()
    {
        // 12 = 8 + 4 has the bit set; 7 = 4 + 2 + 1 does not.
        assertTrue(FlagUtils.isFlagSet(12));
        assertFalse(FlagUtils.isFlagSet(7));
    }

    @Test
    public void glideReadsTheManifestsModuleAndPrefersArgb8888() throws Exception
    {
        // getDecodeFormat is private, so it is reached by reflection on the singleton that
        // Glide.get builds for the application.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }

    /** A drawable that records its filter and whether it runs. */
    static final class Photo extends GlideDrawable
    {
        final int width;
        final int height;
        ColorFilter filter;
        boolean running;

        Photo(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        public int getIntrinsicWidth() { return width; }
        public int getIntrinsicHeight() { return height; }
        public boolean isAnimated() { return false; }
        public void setLoopCount(int loopCount) { }
        public void start() { running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        public void draw(Canvas canvas) { }
        public void setAlpha(int alpha) { }
        public void setColorFilter(ColorFilter colorFilter) { filter = colorFilter; }
        public int getOpacity() { return PixelFormat.OPAQUE; }
    }

    @Test
    public void colorFilterTargetTintsSquaresAndRunsWhatItShows()
    {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view is 100 by 104, a width-to-height ratio of about 0.96.
        view.layout(0, 0, 100, 104);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        ColorFilterTarget target = new ColorFilterTarget(view, grey);

        Photo wide = new Photo(100, 50);
        // A 100 by 50 drawable, ratio 2, is set on the view as it is.
        target.onResourceReady(wide, null);
        assertSame(wide, view.getDrawable());

        Photo nearlySquare = new Photo(50, 48);
        // A 50 by 48 drawable, ratio about 1.04, is near square like the view and comes back
        // wrapped in SquaringDrawable, yet the filter and start still reach the inner drawable.
        target.onResourceReady(nearlySquare, null);
        assertTrue(view.getDrawable() instanceof SquaringDrawable);
        assertTrue(nearlySquare.filter != null && nearlySquare.running);
        // onStop and onStart pause and resume whatever the target currently shows.
        target.onStop();
        assertFalse(nearlySquare.running);
        target.onStart();
        assertTrue(nearlySquare.running);

        ColorFilter greyFilter = nearlySquare.filter;
        target.setColorMatrix(new ColorMatrix());
        // A new matrix puts a new filter object on the shown drawable.
        assertNotSame(greyFilter, nearlySquare.filter);
    }

    @Test
    public void clearingTargetKeepsItsRequestInTheHolderAndRefusesToBeSized()
    {
        final boolean[] cleared = {false};
        // The proxy records whether clear() was called and answers false for boolean methods and
        // null otherwise, so no unboxing fails.
        Request request = (Request) java.lang.reflect.Proxy.newProxyInstance(Request.class.getClassLoader(),
                new Class<?>[] {Request.class}, (proxy, method, args) -> {
                    cleared[0] |= method.getName().equals("clear");
                    return method.getReturnType() == boolean.class ? false : null;
                });
        RequestHolder holder = new RequestHolder();
        holder.setRequest(request);
        Glide.clear(new ClearingTarget<Object>(holder));
        assertTrue(cleared[0]);
        // Clearing through the target clears the held request and leaves the holder empty.
        assertNull(holder.getRequest());

        final int[] reported = new int[1];
        assertThrows(IllegalArgumentException.class,
                () -> new ClearingTarget<Object>(holder).getSize((width, height) -> reported[0] = width));
        // The callback is reached with Integer.MIN_VALUE as width before getSize throws.
        assertEquals(Integer.MIN_VALUE, reported[0]);
    }

    @Test
    public void onlyAPausedStateWithARestorePendingTakesTheItem()
    {
        // currentAudioItem and audioRestorePending are static, so each step sets them first rather
        // than relying on earlier tests.
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        AudioItem before = new AudioItem();
        InterstitialHelperBase.currentAudioItem = before;
        // The state and the item share the empty extra key, so the item read back is what the key
        // holds as a parcelable: none, as it holds the state's name.
        Intent paused = new Intent("").putExtra("", "Paused");

        // Without a pending restore, even a matching Paused intent leaves the item alone.
        InterstitialHelperBase.audioRestorePending = false;
        receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
        assertSame(before, InterstitialHelperBase.currentAudioItem);

        InterstitialHelperBase.audioRestorePending = true;
        // An intent with a different action is ignored, so the pending flag stays set.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("other").putExtra("", "Paused"));
        assertTrue(InterstitialHelperBase.audioRestorePending);
        receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
        assertFalse(InterstitialHelperBase.audioRestorePending);
        // Taking the item clears the pending flag, so a restore is consumed only once.
        assertNull(InterstitialHelperBase.currentAudioItem);

        // The same action carrying a state other than Paused throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> receiver.onReceive(
                RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Playing")));
    }
}
