/*
 * Callback for one detected step, with no arguments.
 */
package com.galrarel.kys.service;

/**
 * 计步监听
 */
public interface StepListener {
	void onOneStep();
}
