/*
 * Contract for a source of adaptation entries and for releasing it.
 */
package com.dalvono.cma.adapt;

import java.util.List;

public interface AdaptFactory {
	public abstract List<AdaptEntry> getAdaptEntries();

	public abstract void destroy();
}
