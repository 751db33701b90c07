package com.norvetro.daemon.test;

import com.snail.clock.service.MainProcessService;

/**
 * Service of the demo's main process: like MainProcessService, it only keeps its
 * process running.
 */
public class Service1 extends MainProcessService {
}
