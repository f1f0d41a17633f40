package ZennoDex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.healthmarketscience.jackcess.impl.PageTypes;

import lombok.Getter;

/*
 * Tracks the pages used by a table or index.  The map is kept either inline in its own row ("forward mapping"), where
 * a bitmap covers a contiguous range of pages, or on separate map pages ("reverse mapping"), where each map page holds
 * the bits for a fixed block of page numbers.
 */
public class UsageMap {
	/* The database file containing this UsageMap. */
	private final DatabaseFile file;

	/* Offset of the map bits within the page. */
	private int offset;
	/* Offset of this map's row within the page. */
	private final short slot;
	/* The lowest page number that can be tracked for this usage map. */
	private int rangeStart;
	/* The highest (exclusive) page number that can be tracked. */
	private int rangeEnd;
	/* The bits of the pages currently used within this usage map. */
	private PageBitSet usedBits = new PageBitSet();
	/* The page that we're working with. */
	private final PageBuffer page;
	/* The page number of the UsageMap page. */
	private final int pageNumber;

	/**
	 * Bumped by every add, remove and reset; a PageIterator compares it with its snapshot to know
	 * when to resynchronize.
	 */
	private int changeCount;

	/* Strategy that reads and writes the map. */
	private Mapper mapper;

	/**
	 * The map bits start right after the row header, at slot + usageMapStartOffset; BitMapper
	 * later moves offset to reverseMapBitsOffset on its own map pages.
	 */
	private UsageMap(DatabaseFile file, PageBuffer page, int pageNumber, short slot) throws IOException {
		this.file = file;
		this.page = page;
		this.pageNumber = pageNumber;
		this.slot = slot;
		this.page.setPosition(this.slot + getConfig().usageMapStartOffset);
		offset = this.page.getPosition();
	}

	public DatabaseFile getFile() {
		return file;
	}

	public FileFormat getConfig() {
		return getFile().getFormat();
	}

	public PageChannel getPager() {
		return getFile().getPageChannel();
	}

	/**
	 * Reads a one-byte row number, then a page number, from the buffer's current position,
	 * advancing past both. Opening never adds a page, so only ForwardMapper or BitMapper can
	 * result.
	 */
	public static UsageMap open(DatabaseFile file, PageBuffer page) throws IOException {
		byte mapSlot = page.readByte();
		int mapPageNumber = PageUtils.readPageNumber(page);
		return create(file, mapPageNumber, mapSlot, false);
	}

	/**
	 * pageNumber must be positive; zero or less is rejected before any read. mapSlot picks the row
	 * on that page, and the row's first byte selects the mapper.
	 */
	public static UsageMap create(DatabaseFile file, int pageNumber, int mapSlot, boolean addPage) throws IOException {
		if (pageNumber <= 0) {
			throw new InvalidDataException("Invalid usage map page number " + pageNumber);
		}

		FileFormat config = file.getFormat();
		PageChannel pager = file.getPageChannel();
		byte mapType;

		PageBuffer page = pager.createPageBuffer();
		pager.readPage(page, pageNumber);

		short firstSlot = RowOffsets.getRowStart(page, mapSlot, config);
		// The limit stops readUsedBits at the end of this row, so bytes of following rows are
		// never read as map bits.
		page.setLimit(RowOffsets.getRowEnd(page, mapSlot, config));
		// The first byte of the row holds the map type.
		mapType = page.getByte(firstSlot);
		UsageMap retval = new UsageMap(file, page, pageNumber, firstSlot);

		retval.initMapper(mapType, addPage);
		return retval;
	}

	private void initMapper(byte mapType, boolean addPage) throws IOException {
			/*
            Type 0 is a forward mapping, kept inline in the map row.
            * Type 1 is a reverse mapping, kept on separate map pages.
            */
		if (mapType == 0) {
			// With addPage set, BlockMapper or PendingMapper is chosen instead; any type other
			// than 0 or 1 fails with an IOException.
			mapper = addPage ? new BlockMapper(this) : new ForwardMapper(this);
		} else if (mapType == 1) {
			mapper = addPage ?
					new PendingMapper(this) : new BitMapper(this);
		} else {
			throw new IOException("Unrecognized map type: " + mapType);
		}
	}

    /**
     * Returns a iterator used to walk through the allocated pages represented by this usage map, either in ascending or
     * descending order.
     *
     * @return A bidirectional iterator over the allocated pages represented by this usage map.
     */
    public PageIterator iterator() {
        return new PageIterator(this);
    }


	protected short getSlot() {
		return slot;
	}

	protected int getCapacity() {
		return getPage().capacity();
	}

	protected void setOffset(int offset) {
		this.offset = offset;
	}

	protected PageBuffer getPage() {
		return page;
	}

	protected int getRangeStart() {
		return rangeStart;
	}

	protected int getRangeEnd() {
		return rangeEnd;
	}

	protected PageBitSet getUsedBits() {
		return usedBits;
	}

	protected void setRange(int start, int end) {
		rangeStart = start;
		rangeEnd = end;
	}

	/**
	 * Whether or not a page number lies within the range tracked by this usage map.
	 *
	 * @param pageNumber The page number.
	 * @return true if the page is within the range; otherwise false.
	 */
	protected boolean inRange(int pageNumber) {
		return pageNumber >= rangeStart && pageNumber < rangeEnd;
	}

	/**
	 * Returns the first used page in the usage map.
	 *
	 * @return The first used page number, or PageIterator.IDX_LAST if there is none.
	 */
    protected int firstPage() {
        // Starting from bit -1 makes the search begin at bit 0. An empty map yields IDX_LAST, the
        // forward end marker.
        return toPageNumber(nextUsedBit(-1), PageIterator.IDX_LAST);
    }

    /**
     * Negative page numbers map to bit -1, so nextPage of IDX_FIRST or IDX_LAST also returns the
     * first used page.
     */
    protected int nextPage(int pageNumber) {
        return toPageNumber(nextUsedBit(toBit(pageNumber)), PageIterator.IDX_LAST);
    }

    /**
     * Searches strictly after bit; toPageNumber turns any negative result into the caller's end
     * marker.
     */
    protected int nextUsedBit(int bit) {
        return usedBits.nextSetBit(bit + 1);
    }

    protected int lastPage() {
        // Scans down from the highest set bit; an empty map yields IDX_FIRST, the reverse end
        // marker.
        return toPageNumber(prevUsedBit(usedBits.length()), PageIterator.IDX_FIRST);
    }

    protected int prevPage(int pageNumber) {
        return toPageNumber(prevUsedBit(toBit(pageNumber)), PageIterator.IDX_FIRST);
    }

    /**
     * Linear scan toward bit 0 that returns a negative value when no set bit lies below. With only
     * bit 2 set, a call with 5 checks 4, 3, 2 and returns 2.
     */
    protected int prevUsedBit(int bit) {
        bit--;
        while (bit >= 0 && !usedBits.get(bit)) {
            bit--;
        }
        return bit;
    }

	/**
	 * With rangeStart 64, bit 3 becomes page 67; any negative bit becomes overflow.
	 */
	protected int toPageNumber(int bit, int overflow) {
		return bit >= 0 ? rangeStart + bit : overflow;
	}

	/**
	 * IDX_FIRST and IDX_LAST both become -1 here, so the next search starts at bit 0.
	 */
	protected int toBit(int pageNumber) {
		return pageNumber >= 0 ? pageNumber - rangeStart : -1;
	}

	/**
	 * Clears all the used bits in the usage map, sets the range start and end to zero, and clears the page from the
	 * byte after the map type byte up to the page capacity.
	 */
	protected void reset() {
		usedBits.clear();
		rangeStart = 0;
		rangeEnd = 0;
		this.changeCount++;
		// Clearing starts after the type byte, so the map keeps its type while everything after it
		// is zeroed.
		int mapIndex = getSlot() + 1;
		int endSlot = getCapacity();
		PageUtils.clearRange(page, mapIndex, endSlot);
	}

	/**
	 * Saves changes in the usage map back to disk.
	 */
	protected void save() throws IOException {
		// Writes only this map's row back to its page.
		getPager().writePageRow(page, pageNumber, slot);
	}

	/**
	 * Walks through a buffer, sets the used bits for each page number, and checks to ensure that it is within the range
	 * of allowed values.
	 *
	 * @param buffer  Contains used bits.
	 * @param bitBase The bit number of the first byte in the buffer being read.
	 */
	protected void readUsedBits(PageBuffer buffer, int bitBase) {
		// Reads from the buffer's position up to its limit, least significant bit first. With
		// bitBase 0, a second byte of 0x04 sets bit 10, page rangeStart + 10. The range must
		// already be set, or every set bit fails the range check.
		int index = 0;
		while (buffer.hasRemaining()) {
			byte aByte = buffer.readByte();
			if (aByte != 0) {
				for (int i = 0; i < 8; i++) {
					if ((aByte & (1 << i)) != 0) {
						int bit = index * 8 + i + bitBase;
						int pageNumber = toPageNumber(bit, -1);
						if (!inRange(pageNumber)) {
							throw new InvalidDataException("found page number "
									+ pageNumber + " in usage map outside of expected range " + rangeStart + " to " + rangeEnd);
						}
						usedBits.set(bit);
					}
				}
			}
			index++;
		}
	}

	/**
	 * Whether or not a page is used by this usage map.
	 *
	 * @param pageNumber The page number.
	 * @return true if the page is used; otherwise false.
	 */
	public boolean contains(int pageNumber) {
		return mapper.contains(pageNumber);
	}

	/**
	 * Adds a page to the usage map.
	 *
	 * @param pageNumber The page number of the page that we're adding.
	 * @throws IOException If the page is already added or not supported.
	 */
	public void addPage(int pageNumber) throws IOException {
		// The count is bumped before the update, so iterators resync even if the update throws.
		this.changeCount++;
		mapper.update(pageNumber, true, false);
	}

	/**
	 * Removes a page from the usage map.  Fails quietly if there is a problem.
	 *
	 * @param pageNumber The page number of the page that we're removing.
	 * @throws IOException If the page could not be written.
	 */
	public void removePageQuietly(int pageNumber) throws IOException {
		// quietly suppresses the already-removed and out-of-range errors; write failures still
		// propagate.
		removePage(pageNumber, true);
	}

	/**
	 * Removes a page from the usage map.
	 *
	 * @param pageNumber The page number of the page that we're removing.
	 * @param quietly    Whether or not exceptional conditions arising from the operation should be ignored.
	 * @throws IOException If the page is already removed or not supported.
	 */
	private void removePage(int pageNumber, boolean quietly) throws IOException {
		this.changeCount++;
		mapper.update(pageNumber, false, quietly);
	}

	/**
	 * Add/Remove a single bit within a usage map.
	 *
	 * @param pageNumber The page number of the page that we're updating.
	 * @param slot       The bit index of the page within the map bits.
	 * @param buffer     The buffer that holds the map bits.
	 * @param used       true if we're marking the page as used; false if we're marking the page as unused.
	 * @param quietly    Whether or not exceptional conditions arising from the operation should be ignored.
	 * @throws IOException If there is an error performing the operation.
	 */
	protected void writeBit(int pageNumber, int slot, PageBuffer buffer, boolean used, boolean quietly) throws IOException {
		// slot counts bits from offset in buffer: slot 10 means byte offset + 1, mask 0x04. The
		// usedBits index comes from toBit(pageNumber) instead and need not equal slot.
		int byteIndex = slot / 8;
		int singleBit = 1 << (slot % 8);
		byte curSlotValue = buffer.getByte(offset + byteIndex);
		int bit = toBit(pageNumber);
		// Adding a used page or removing an unused one fails unless quietly; quietly, the same
		// value is simply written again.
		if (usedBits.get(bit) == used && !quietly) {
			throw new IOException("Page number " + pageNumber + " already " + (used ? "added to" : "removed from")
					+ " usage map, expected range " + rangeStart + " to " + rangeEnd);
		}
		int newSlotValue;
		if (used) {
			newSlotValue = curSlotValue | singleBit;
			usedBits.set(bit);
		} else {
			newSlotValue = curSlotValue & (~singleBit);
			usedBits.clear(bit);
		}
		buffer.putByte(offset + byteIndex, (byte) newSlotValue);
	}

	/**
	 * Switches this map to reverse mapping. The old start and bits are copied first because reset
	 * wipes them.
	 */
	private void addPageToMap(int pageNumber) throws IOException {
		int startPageNumber = rangeStart;
		PageBitSet saveUsedBits = (PageBitSet) usedBits.clone();
		reset();
		/* Write the "reverse mapping" byte to the UsageMap header, and save it. */
		page.putByte(getSlot(), (byte) 1);
		// The type byte is saved before BitMapper is built; reset zeroed the page-number slots, so
		// the new mapper reads no map pages.
		save();

		mapper = new BitMapper(this);
		// Old pages are re-added through the new mapper, followed by the page that forced the
		// switch.
		addPagesTo(startPageNumber, saveUsedBits, pageNumber);
	}

	/**
	 * Pages are re-added at pageNumber + bit, each bumping changeCount; a newPageNumber of -1 adds
	 * nothing more.
	 */
	private void addPagesTo(int pageNumber, PageBitSet lastRange, int newPageNumber) throws IOException {
		for (int bit = lastRange.nextSetBit(0); bit >= 0; bit = lastRange.nextSetBit(bit + 1)) {
			addPage(pageNumber + bit);
		}
		// Add the page that requested new range.
		if (newPageNumber > -1) {
			addPage(newPageNumber);
		}
	}

	@Override
	public String toString() {
		// Consecutive pages collapse into ranges: pages 3, 4, 5 and 9 give "3-5" and "9". prev
		// starts at Integer.MIN_VALUE, so the first page always opens a new range.
		ArrayList<String> pageNumbers = new ArrayList<>();
		int prev = Integer.MIN_VALUE;
		int start = Integer.MIN_VALUE;
		PageIterator iter = iterator();
		while (true) {
			int current = iter.next();
			if (current < 0) {
				if (prev >= 0) {
					addRange(pageNumbers, start, prev);
				}
				break;
			}
			if (current != prev + 1) {
				if (prev >= 0) {
					addRange(pageNumbers, start, prev);
				}
				start = current;
			}
			prev = current;
		}
		return ToStrings.builder(mapper.getClass().getSimpleName())
				.append("range", "(" + rangeStart + "-" + rangeEnd + ")")
				.append("pageNumbers", pageNumbers)
				.toString();
	}

	private static void addRange(List<String> pageNumbers, int start, int end) {
		if (end > start) {
			pageNumbers.add(start + "-" + end);
		} else {
			pageNumbers.add(String.valueOf(start));
		}
	}

	/**
	 * Rounds non-negative values down to a multiple of 8: 13 becomes 8.
	 */
	private static int alignToByte(int value) {
		return (value / 8) * 8;
	}

		/*////////////////////////////////////////////////////////////////////////////////
         *
	     *  Usage Map Iteration
		*
        *  Provides a bidirectional iterator that iterates over the allocated pages in the
         *  usage map, either in ascending or descending order.
         *
         ****************************************************************************/

    /**
     * Provides a bidirectional iterator that iterates over the allocated pages in the usage map, either in ascending
     * or descending order.
     *
     */
    public final class PageIterator {
        /** Indicates that we are before the first used page in the usage map. */
        static final int IDX_FIRST = -1;
        /** Indicates that we are after the last used page in the usage map. */
        static final int IDX_LAST = -2;

        /** The page number of the current iteration position. */
        private int position;
        /** The page number of the previous iteration position. */
        private int previous;
        /** The value of {@link UsageMap#changeCount} the last time this iterator was updated. */
        private int snapshot;

        @Getter
        private UsageMap map;

        private final Step forwardStep;
        private final Step reverseStep;

        /**
         * Constructs a page iterator for iterating over the used pages tracked by the specified usage map.
         *
         * @param map The usage map.
         */
        public PageIterator(UsageMap map) {
            this.map = map;
            forwardStep = new ForwardStep(this);
            reverseStep = new ReverseStep(this);
            reset();
        }


        /**
         * Returns the correct iteration step implementation.
         *
         * @param forward {@code true} if we are doing a forward iteration; {@code false} if we are doing a reverse
         *                iteration.
         * @return The iteration step implementation.
         */
        private Step stepFor(boolean forward) {
            return forward ? forwardStep : reverseStep;
        }

        /** @return {@code true} if the usage map has not changed since this iterator was last synchronized with it. */
        public boolean isCurrent() {
            return map.changeCount == snapshot;
        }
	
        /**
         * Returns the next used page number in the usage map.  When the end of the usage map is reached, subsequent
         * iterations will return PageIterator.IDX_LAST, and the next page number in the ascending direction is not available.
         *
         * @return The next used page number, or PageIterator.IDX_LAST if there is none.
         */
        public int next() {
            return advance(true);
        }

        /**
         * Returns the next used page number in the usage map, in the descending direction.  When the beginning of the
         * usage map is reached, subsequent iterations will return PageIterator.IDX_FIRST, and the next page number in the
         * descending direction is not available.
         *
         * @return The next used page number, or PageIterator#IDX_FIRST if there is none.
         */
        public int prev() {
            return advance(false);
        }

        /**
         * Walks the iterator in a direction and returns the next position.
         *
         * @param forward {@code true} means we're walking in the forward direction; {@code false} means we're walking in
         *                reverse.
         * @return The next usage map position; or PageIterator#IDX_LAST or PageIterator#IDX_FIRST to indicate that we've
         *         reached the end or the beginning, respectively.
         */
        private int advance(boolean forward) {
            Step step = stepFor(forward);

            // See if we've reached the end; if we have and if the usage map has not been changed since the end was reached,
            // just return the ending index.
            if (position == step.endValue()) {
                // If the map changed after the end was reached, the iterator steps back to its
                // last returned page, so pages added after it can still be found.
                if (isCurrent()) {
                    return position;
                }

                // Otherwise, this iteration was at the end, but the usage map changed before it was advanced; reset to the
                // previous position.
                restore(previous);
            }

            /*
             * Update the iteration position, refreshing this iterator if necessary.
             */
            refresh();
            // previous is kept so a later restore can return to it.
            previous = position;
            position = step.nextAfter(position);
            return position;
        }

        /**
         * Resets the iteration to the beginning, walking forward from before the first used page.
         */
        public void reset() {
            startForward();
        }

        /** Starts the iterator over, and will iterate from lowest page number to highest. */
        public void startForward() {
            start(true);
        }

        /** Starts the iterator over, and will iterate from highest page number to lowest. */
        public void startReverse() {
            start(false);
        }

        /**
         * Starts the iterator over, and will iterate in the direction indicated.
         *
         * @param forward {@code true} If we are resetting the iterator in the forward direction; {@code false} if
         *                we are reseting it in the reverse direction.
         */
        protected void start(boolean forward) {
            // The snapshot is taken here, so a freshly started iterator counts as current.
            position = stepFor(forward).startValue();
            previous = position;
            snapshot = map.changeCount;
        }

        /**
         * Restores the specified position as the current position.
         *
         * @param pos The page number of the current position to be restored.
         */
        private void restore(int pos) {
            // The current position becomes the new previous one.
            restore(pos, position);
        }

        /**
         * Restores the specified positions and forces a refresh of this iterator.
         *
         * @param pos  The page number of the current position to be restored.
         * @param prev The page number of the previous position to be restored.
         */
        protected void restore(int pos, int prev) {
            // Unchanged positions leave nothing to restore, so only a resync is done.
            if ((pos == position) && (prev == previous)) {
                refresh();
            } else {
                previous = clamp(prev);
                position = clamp(pos);
                // Save the change count
                snapshot = map.changeCount;
            }
        }

        /**
         * Re-synchronizes this iterator with the usage map if it has changed since the last iteration.
         */
        private void refresh() {
            if (!isCurrent()) {
                previous = clamp(previous);
                position = clamp(position);
                // Save the change count
                snapshot = map.changeCount;
            }
        }

        /**
         * Clamps the position to conform with the current state of the usage map. A position before the first used
         * page becomes PageIterator#IDX_FIRST, and a position after the last used page becomes PageIterator#IDX_LAST.
         *
         * @param pos The position to clamp.
         * @return {@code pos}, or PageIterator.IDX_FIRST or PageIterator.IDX_LAST.
         */
        private int clamp(int pos) {
            // On a map with pages, any negative marker lies below firstPage and becomes IDX_FIRST.
            // On an empty map firstPage is IDX_LAST and lastPage is IDX_FIRST, so every page
            // number clamps to IDX_LAST.
            if (pos < map.firstPage()) {
                // Before the first used page.
                pos = IDX_FIRST;
            } else if (pos > map.lastPage()) {
                // After the last used page.
                pos = IDX_LAST;
            }
            return pos;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " CurPosition " + position + ", PrevPosition " + previous;
        }

        /**
         * Helper class that represents a single step in an iteration on a usage map; defines the methods that must be
         * implemented in order to iterate on the map in either the forward or reverse directions.
         *
         */
        abstract class Step {
            /** The iterator for which the step is implemented. */
            protected PageIterator owner;

            /** @param owner The iterator for which the step is implemented. */
            protected Step(PageIterator owner) {
                this.owner = owner;
            }

            /**
             * Returns the first designated page number after a specified page number.
             *
             * @param after The page number after which we seek the next one.
             * @return The first designated page number after the specified number, or the end value if
             * there is not next.
             */
            public abstract int nextAfter(int after);

            /** @return The value of the first position to be returned in the step. */
            public abstract int startValue();

            /** @return The value of indicating that we've reached the end of the iteration. */
            public abstract int endValue();
        }

        /**
         * Implementation of the page iterator that walks the usage map in the forward direction, returning page numbers
         * from lowest to highest.
         *
         */
        final class ForwardStep extends Step {
            /** @param owner The associated page iterator. */
            public ForwardStep(PageIterator owner) {
                super(owner);
            }

            /** {@inheritDoc} */
            @Override
            public int nextAfter(int after) {
                // From the start marker the walk begins at firstPage; otherwise it moves to the
                // next used page above after.
                return (after == startValue()) ? owner.getMap().firstPage() : owner.getMap().nextPage(after);
            }

            /** {@inheritDoc} */
            @Override
            public int startValue() {
                return PageIterator.IDX_FIRST;
            }

            /** {@inheritDoc} */
            @Override
            public int endValue() {
                return PageIterator.IDX_LAST;
            }
        }

        /**
         * Implementation of the page iterator that walks the usage map in the reverse direction (e.g., starting from the
         * end of the usage map).
         *
         */
        final class ReverseStep extends Step {
            /** @param owner The associated page iterator. */
            public ReverseStep(PageIterator owner) {
                super(owner);
            }

            /** {@inheritDoc} */
            @Override
            public int nextAfter(int after) {
                if (after == startValue()) {
                    return owner.getMap().lastPage();
                }
                return owner.getMap().prevPage(after);
            }

            /** {@inheritDoc} */
            @Override
            public int startValue() {
                return PageIterator.IDX_LAST;
            }

            /** {@inheritDoc} */
            @Override
            public int endValue() {
                return PageIterator.IDX_FIRST;
            }
        }
    }

    /**
     * Reverse mapping: the row holds 4-byte page numbers of map pages, and the map page in slot i
     * covers pages i * bitsPerPage up to the next slot's start.
     */
    class BitMapper extends Mapper {
	    /* Cache of the reverse map pages. */
	    private final PageCache cache = PageCache.create(CacheSupport.ReferenceType.SOFT);
	    private final int bitsPerPage;

	    public BitMapper(UsageMap usageMap) throws IOException {
		    super(usageMap);
		    // Every byte after the map page header carries 8 page bits.
		    bitsPerPage = (usage.getConfig().pageSize - usage.getConfig().reverseMapBitsOffset) * 8;

		    // The bytes after the type byte, counted as 4-byte page numbers.
		    int slotsThisMap = (usage.getCapacity() - usage.getSlot() - 1) / 4;
		    // rangeStart stays 0, so toBit(pageNumber) equals pageNumber for this mapper.
		    usage.setOffset(usage.getConfig().reverseMapBitsOffset);
		    // The range covers every page that the slots of this map can track.
		    usage.setRange(0, slotsThisMap * bitsPerPage);

		    for (int i = 0; i < slotsThisMap; i++) {
			    int pageNumber = usage.getPage().getInt(slotOf(i));
			    // A non-positive entry means no map page exists for that block; its pages count as
			    // unused.
			    if (pageNumber > 0) {
				    PageBuffer usageMapPage = cache.getPage(usage.getPager(), pageNumber);
				    byte b = usageMapPage.readByte();
				    // Map pages start with the usage map page type, as written by allocPage.
				    if (b != PageTypes.USAGE_MAP) {
					    throw new IOException("Looking for usage map at page " + pageNumber + ", but page type is " + b);
				    }
				    usageMapPage.setPosition(usage.getConfig().reverseMapBitsOffset);
				    // Bits of slot i start at bit i * bitsPerPage.
				    usage.readUsedBits(usageMapPage, i * bitsPerPage);
			    }
		    }
	    }

	    protected int bitsPerPage() {
		    return bitsPerPage;
	    }

	    /**
	     * @inheritDoc
	     */
	    @Override
	    public void update(int pageNumber, boolean used, boolean quietly) throws IOException {
		    // Out-of-range pages are an error unless quietly, in which case nothing happens.
		    if (!usage.inRange(pageNumber)) {
			    if (!quietly) {
				    throw new IOException("Page number " + pageNumber + " is out of supported range");
			    }
			    return;
		    }

		    // If bitsPerPage were 4000, page 9500 would use slot 2 and bit 1500 on that map page.
		    int whichSlot = pageNumber / bitsPerPage();
		    int pageSlot = usage.getPage().getInt(slotOf(whichSlot));
		    PageBuffer reverseMap;
		    if (pageSlot > 0) {
			    reverseMap = cache.getPage(usage.getPager(), pageSlot);
		    } else {
			    // The first update in an unmapped block allocates its map page and records it in
			    // the row.
			    reverseMap = newPage(whichSlot);
			    pageSlot = cache.getLastPageNumber();
		    }

		    usage.writeBit(pageNumber, pageNumber - (bitsPerPage() * whichSlot), reverseMap, used, quietly);
			// The map page is written on every update, whether new or cached.
			usage.getPager().writePage(reverseMap, pageSlot);
	    }

	    private PageBuffer newPage(int whichSlot) throws IOException {
		    PageBuffer page = allocPage(whichSlot);
		    int pageSlot = cache.getLastPageNumber();
		    usage.getPage().putInt(slotOf(whichSlot), pageSlot);
		    // The row is saved with the new page number before any bit is written to that page.
		    usage.save();
		    return page;
	    }

	    /**
	     * Slot index 3 lies 12 bytes past slot + reverseMapPagesOffset.
	     */
	    private int slotOf(int whichSlot) {
		    return usage.getSlot() + usage.getConfig().reverseMapPagesOffset + (whichSlot * 4);
	    }

	    protected PageBuffer allocPage(int whichSlot) throws IOException {
		    PageBuffer usageMapPage = cache.allocatePage(usage.getPager());
		    // The usage map page type, which the constructor checks, then a 1 and a zero short; bits
		    // follow at reverseMapBitsOffset.
		    usageMapPage.writeByte(PageTypes.USAGE_MAP);
		    usageMapPage.writeByte((byte) 1);
		    usageMapPage.writeShort((short) 0);
		    return usageMapPage;
	    }
    }

    /**
     * Forward mapping used when the map is created with addPage set; contains is not supported.
     */
    class BlockMapper extends ForwardMapper {
	    public BlockMapper(UsageMap usage) throws IOException {
		    super(usage);
	    }

	    @Override
	    public boolean contains(int pageNumber) {
		    throw new UnsupportedOperationException();
	    }

	    @Override
	    protected void updateOutOfRange(int pageNumber, boolean usePage, boolean quietly) throws IOException {
		    // Out-of-range additions are ignored here, as is a removal below the range of a map
		    // that has pages.
		    if (!usePage) {
			    int start = usage.firstPage();
			    int end = usage.lastPage();
			    if (start > -1 && pageNumber <= end) {
				    return;
			    }
			    blockRemove(start, pageNumber);
		    }
	    }

	    private void blockRemove(int start, int end) throws IOException {
		    int currentRangeEnd = usage.getRangeEnd();
		    // With pages present, the range moves so the removed page sits about halfway in:
		    // bitCount 64 and end 100 give alignToByte(68) = 64. On an empty map it starts at end
		    // rounded down to a byte.
		    int rangeStart = alignToByte(start > -1 ? (end - (bitCount() / 2)) : end);
		    // Old pages that now fall outside the range come back here as additions and are
		    // dropped.
		    rewriteFrom(rangeStart, -1);
		    if (start > -1) {
			    // Every page newly covered above the old range end is marked used, so the removed
			    // page is set before its bit is cleared.
			    for (int i = currentRangeEnd; i < usage.getRangeEnd(); i += 1) {
				    usage.addPage(i);
			    }
		    } else {
			    // On an empty map the whole new range is marked used, on the page and in usedBits.
			    PageUtils.fillRange(usage.getPage(), dataStart(), capacity());
			    usage.save();
			    usage.getUsedBits().set(0, bitCount());
		    }
		    // This removal is strict and fails if the page is already unused.
		    usage.removePage(end, false);
	    }
    }

    /**
     * Forward mapping: the bits follow the row header on the same page, and the range starts at
     * the int stored right after the type byte.
     */
    class ForwardMapper extends Mapper {
	    private final int bitCount;

	    public ForwardMapper(UsageMap usage) throws IOException {
		    super(usage);
		    // One bit per byte from dataStart to the page capacity: 100 bytes give 800 pages.
		    bitCount = (capacity() - dataStart()) * 8;
		    // If ForwardMapping, there are no other pages that might be tracking the usage data.
		    // It's always in the usage map page itself.
		    int rangeStart = usage.getPage().getInt(usage.getSlot() + 1);
		    setRangeFrom(rangeStart);
		    usage.readUsedBits(usage.getPage(), 0);
	    }

	    protected int bitCount() {
		    return bitCount;
	    }

	    protected int dataStart() {
		    return usage.getSlot() + usage.getConfig().usageMapStartOffset;
	    }

	    protected int capacity() {
		    return usage.getCapacity();
	    }

	    private void setRangeFrom(int rangeStart) {
		    // The range always spans exactly bitCount pages from rangeStart.
		    int rangeEnd = rangeStart + bitCount();
		    usage.setRange(rangeStart, rangeEnd);
	    }

	    @Override
	    public void update(int pageNumber, boolean used, boolean quietly) throws IOException {
		    if (usage.inRange(pageNumber)) {
			    // offset was set to dataStart, so the bit lands inside this row.
			    int slot = usage.toBit(pageNumber);
			    usage.writeBit(pageNumber, slot, usage.getPage(), used, quietly);
			    // Each change is saved at once.
			    usage.save();
		    } else {
			    updateOutOfRange(pageNumber, used, quietly);
		    }
	    }

	    protected void updateOutOfRange(int pageNumber, boolean used, boolean quietly) throws IOException {
		    if (used) {
			    int start = usage.firstPage();
			    int end = usage.lastPage();
			    // firstPage returns IDX_LAST on an empty map, so the new page alone sets the span.
			    if (start <= -1) {
				    start = pageNumber;
				    end = pageNumber;
			    } else if (pageNumber > end) {
				    end = pageNumber;
			    } else {
				    // Out of range and not above the last page means below the range, so the span
				    // grows downward.
				    start = pageNumber;
			    }
			    // Align the new range start to a byte boundary.
			    int rangeStart = alignToByte(start);
			    // The span must fit with room to spare, or the map switches to reverse mapping.
			    // With bitCount 64, pages 10 to 20 and adding 80, the start is 8 and the span 73,
			    // so it switches.
			    if (end - rangeStart + 1 < bitCount()) {
				    rewriteFrom(rangeStart, pageNumber);
			    } else {
				    usage.addPageToMap(pageNumber);
			    }
		    } else if (!quietly) {
			    throw new IOException("Page number " + pageNumber + " already removed from usage map, expected range " + usage.rangeStart + " to " + usage.rangeEnd);
		    }
	    }

	    protected void rewriteFrom(int newStart, int pageNumber) throws IOException {
		    int oldStart = usage.getRangeStart();
		    // The old start and bits are copied because reset clears them.
		    PageBitSet saveBits = (PageBitSet) usage.getUsedBits().clone();
		    usage.reset();
		    PageBuffer page = usage.getPage();
		    // The new range start goes right after the type byte that reset kept.
		    page.setPosition(usage.getSlot() + 1);
		    page.writeInt(newStart);
		    usage.save();
		    // The range must be set before re-adding, since update checks inRange; pages still
		    // outside go back through updateOutOfRange.
		    setRangeFrom(newStart);
		    usage.addPagesTo(oldStart, saveBits, pageNumber);
	    }
    }

    /**
     * Base of every mapper.
     */
    abstract class Mapper {
	    protected UsageMap usage;

	    protected Mapper(UsageMap usage) {
		    this.usage = usage;
	    }

	    public boolean contains(int pageNumber) {
		    // The range check keeps toBit from giving a negative index.
		    return usage.inRange(pageNumber) &&
				    usage.getUsedBits().get(usage.toBit(pageNumber));
	    }

	    public abstract void update(int pageNumber, boolean used, boolean quietly) throws IOException;
    }

	/**
	 * Reverse mapper that defers a page removal requested while a new map page is being allocated.
	 *
	 */
	class PendingMapper extends BitMapper {
		/**
		 * Set only while allocPage runs; removals arriving then are held back.
		 */
		private boolean deferring;
		private Integer pendingPage;

		public PendingMapper(UsageMap usage) throws IOException {
			super(usage);
		}

		@Override
		public boolean contains(int pageNumber) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void update(int pageNumber,
						   boolean used, boolean quietly) throws IOException {
			// Only one removal may be held; a second one during the same allocation throws.
			if (deferring && !used) {
				if (pendingPage != null) {
					throw new IOException("Should have one pending page only");
				}
				pendingPage = pageNumber;
				return;
			}
			super.update(pageNumber, used, quietly);
			// The held removal is replayed quietly after the triggering update.
			while (pendingPage != null) {
				int p = pendingPage;
				pendingPage = null;
				super.update(p, false, true);
			}
		}

		@Override
		protected PageBuffer allocPage(int which) throws IOException {
			try {
				deferring = true;
				PageBuffer page = super.allocPage(which);
				// Mark every page covered by the new map page as used.
				int start = usage.getConfig().reverseMapBitsOffset;
				int end = usage.getConfig().pageSize;
				PageUtils.fillRange(page, start, end);

				// usedBits gets the same block, which * bpp up to (which + 1) * bpp.
				int bpp = bitsPerPage();
				int sbit = which * bpp;
				usage.usedBits.set(sbit, sbit + bpp);
				return page;
			} finally {
				// Cleared even when allocation fails.
				deferring = false;
			}
		}
	}

}
