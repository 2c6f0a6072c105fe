package com.norrolix.common.registry.manager.impl;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.scanner.ClassScanner;
import com.norrolix.common.scanner.IScannerHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers bundles on a background thread: all bundles are read into one class index first, so
 * a class can be matched through super classes in other bundles, then each bundle is scanned
 * with the scanner handlers its registry handlers return for it. A failing handler or bundle is
 * logged and the others go on.
 */
public class DefaultRegistryManager implements IRegistryManager {

	private static final Log log = LogFactory.getLog(DefaultRegistryManager.class);

	private final List<IRegistryHandler> handlers = new CopyOnWriteArrayList<IRegistryHandler>();

	private final List<Object> pendingBundles = new ArrayList<Object>();

	private Thread thread;

	@Override
	public void addHandler(IRegistryHandler handler) {
		if (handler != null) {
			handlers.add(handler);
		}
	}

	@Override
	public synchronized void addBundles(Object[] bundles) {
		if (bundles != null) {
			pendingBundles.addAll(Arrays.asList(bundles));
		}
	}

	@Override
	public synchronized void start() {
		final List<Object> bundles = new ArrayList<Object>(pendingBundles);
		pendingBundles.clear();
		final Thread previous = thread;
		thread = new Thread(new Runnable() {
			public void run() {
				if (previous != null) {
					join(previous);
				}
				register(bundles);
			}
		}, "RegistryManager");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void waitFinish() {
		Thread current;
		synchronized (this) {
			current = thread;
		}
		if (current != null) {
			join(current);
		}
	}

	private static void join(Thread thread) {
		boolean interrupted = false;
		while (thread.isAlive()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The scanner used for one registration run.
	 */
	protected ClassScanner createClassScanner() {
		return new ClassScanner();
	}

	protected void register(List<Object> bundles) {
		ClassScanner scanner = createClassScanner();
		for (Object bundle : bundles) {
			try {
				scanner.addBundle(bundle);
			} catch (Throwable t) {
				log.error(t.getMessage(), t);
			}
		}
		for (Object bundle : bundles) {
			List<IScannerHandler> scannerHandlers = new ArrayList<IScannerHandler>();
			for (IRegistryHandler handler : handlers) {
				try {
					IScannerHandler[] found = handler.addBundle(bundle);
					if (found != null) {
						scannerHandlers.addAll(Arrays.asList(found));
					}
				} catch (Throwable t) {
					log.error(t.getMessage(), t);
				}
			}
			try {
				scanner.scan(bundle, scannerHandlers.toArray(new IScannerHandler[0]));
			} catch (Throwable t) {
				log.error(t.getMessage(), t);
			}
		}
	}

}
