/*
 * Stores at most one no-argument listener, one data listener and a data list, and dispatch() calls
 * one listener. The simple listener takes priority: when both are set, the data listener is
 * skipped. With neither set, dispatch does nothing; clear resets all three fields.
 */
package com.jalbevex.busustudy;

public class EventDispatcher {

	SimpleListener simpleListener;
	DataListener dataListener;
	
	GameUtils.ItemList<Object> data;
	
	public interface SimpleListener {
		public void onEvent();
	}
	
	public interface DataListener {
		public void onEvent(GameUtils.ItemList<Object> data);
	}
	
	public void clear() {
		this.simpleListener = null;
		this.dataListener = null;
		this.data = null;
	}
	
	public void setListener(SimpleListener listener) {
		this.simpleListener = listener;
	}
	
	public void setListener(DataListener listener) {
		this.dataListener = listener;
	}
	
	public void setData(GameUtils.ItemList<Object> data) {
		this.data = data;
	}
	
	public void dispatch() {
		if (simpleListener != null) {
			simpleListener.onEvent();
		}
		else {
			if (dataListener != null) {
				dataListener.onEvent(this.data);
			}
		}
	}
}
