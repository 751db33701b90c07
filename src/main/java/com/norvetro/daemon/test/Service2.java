package com.norvetro.daemon.test;

import com.snail.clock.service.MainProcessService;

/**
 * Service of the demo's ":process2" process: like MainProcessService, it only keeps its
 * process running.
 */
public class Service2 extends MainProcessService {
}
