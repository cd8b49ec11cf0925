/*
 * Keeps reusable elements indexed by integer position and creates them lazily through subclass
 * hooks. While the array is at least as long as the stored count, each position gets its own slot.
 * Otherwise positions share slots modulo the array length, and a slot taken over by a new position
 * has its element recycled and handed out again. obtain creates the array on first use but
 * afterwards passes the current length, so only outside calls to ensureCapacity grow the array or
 * change the count.
 */
package com.mivorio.dev518376.app530755;

import java.util.Arrays;

public abstract class PositionalPool<E>
{
    private E[] elements;
    /**
     * Holds the position stored in each slot, or -1 when the slot is unused, and is null when each
     * position maps straight to its own slot.
     */
    private int[] positions;
    /**
     * Holds the number of positions the caller expects, and only ensureCapacity sets it.
     */
    private int count;
    private int growthStep;
    private int minSize;

    protected PositionalPool(int growthStep, int minSize)
    {
        this.growthStep = growthStep;
        this.minSize = minSize;
    }

    protected abstract E[] newArray(int size);
    protected abstract E createElement();
    protected abstract void recycleElement(E element);

    public final E obtain(int position)
    {
        // On first use elements is null, so growthStep seeds the size. Afterwards the current
        // length is passed, which never triggers growth from here.
        ensureCapacity(elements != null ? elements.length : growthStep, count);
        if (elements != null)
        {
            // In direct mode the position indexes the array as it is, so it must be below
            // elements.length, and an empty slot is filled on first request.
            if (elements.length >= count)
            {
                // We are as big as the count. We should be good.
                if (elements[position] == null)
                {
                    elements[position] = createElement();
                }
                return elements[position];
            }
            else
            {
                // Shared mode example: with 16 slots, position 35 maps to slot 3.
                int index = position % elements.length;
                if (elements[index] != null)
                {
                    // An element left by another position, or any element when no positions are
                    // tracked, is recycled and reused for this position rather than replaced.
                    if (positions == null || positions[index] != position)
                    {
                        recycleElement(elements[index]);
                    }
                }
                else
                {
                    elements[index] = createElement();
                }
                if (positions != null)
                {
                    positions[index] = position;
                }
                return elements[index];
            }
        }

        return null;
    }

    public final void ensureCapacity(int size, int count)
    {
        // Growth rounds up to the multiple of growthStep strictly above the requested size. With
        // growthStep 10, a size of 25 gives 30 and a size of 30 gives 40.
        if (elements != null && size > elements.length)
        {
            // The requested size is larger than our current size. We need to grow.
            int newSize = growthStep * ((size / growthStep) + 1);
            // Shared mode must rehash because slot indexes depend on the array length, while
            // direct mode can copy elements at their indexes.
            if (positions != null)
            {
                // Rehash
                if (elements == null || elements.length < positions.length)
                {
                    throw new IllegalStateException("positions.length > elements.length");
                }

                E[] newElements = newArray(newSize);
                int[] newPositions = new int[newSize];
                Arrays.fill(newPositions, -1);
                // Each used slot moves to its position modulo the new size. Elements in unused
                // (-1) slots, and one whose new slot a later position takes, are recycled rather
                // than carried over.
                for(int i = 0; i < positions.length; i++)
                {
                    int oldIndex = positions[i];
                    if (oldIndex != -1)
                    {
                        // With a new size of 40, stored positions 35 and 75 both map to slot 35.
                        int newIndex = oldIndex % newSize;
                        if (newElements[newIndex] != null)
                        {
                            recycleElement(newElements[newIndex]);
                        }
                        newElements[newIndex] = elements[i];
                        newPositions[newIndex] = oldIndex;
                    }
                    else
                    {
                        if (elements[i] != null)
                        {
                            recycleElement(elements[i]);
                        }
                    }
                }
                elements = newElements;
                positions = newPositions;
            }
            else if (elements != null)
            {
                // Copy
                E[] oldElements = elements;
                E[] newElements = newArray(newSize);
                // Every element keeps its index, and the added slots start null until obtain fills
                // them.
                System.arraycopy(oldElements, 0, newElements, 0, oldElements.length);

                elements = newElements;
            }
        }

        // This runs only before any array exists, so the mode chosen here lasts for the pool's
        // life. For example, with growthStep 16 and minSize 32, a count of 100 gives a 16-slot
        // shared array with positions, while a count of 20 gives a 20-slot direct array.
        if (elements == null)
        {
            // No array yet. Are we bigger than our min size?
            if (count > Math.max(size, minSize))
            {
                // Use a positions array.
                size = Math.max(size, growthStep);
                E[] newElements = newArray(size);
                int[] newPositions = new int[size];
                Arrays.fill(newPositions, -1);

                elements = newElements;
                positions = newPositions;
            }
            else
            {
                // No positions array since we are small enough.
                positions = null;
                E[] newElements = newArray(Math.max(count, size));

                elements = newElements;
            }
        }

        // The count is stored even when nothing is resized, so the next obtain compares the array
        // length against the new count.
        this.count = count;
    }
}
