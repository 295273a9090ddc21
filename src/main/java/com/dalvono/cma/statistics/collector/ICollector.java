/*
 * Common contract: submit uploads now, and scheduleSubmitTask arranges a later retry.
 */
package com.dalvono.cma.statistics.collector;

public interface ICollector {
	void submit();

	void scheduleSubmitTask();
}
