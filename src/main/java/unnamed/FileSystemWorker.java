/*
 * Runs block reads and writes on one background daemon thread fed through a shared request queue.
 * Callers enqueue work with writeFile or readFile, which push a request and wake the worker. The
 * worker peeks the head under the queue's lock, does the disk I/O outside it, then settles the
 * request under the lock again. Finished reads go onto completedQueue, which drainResponses
 * empties, while a write calls complete on its request. The requestQueue monitor guards both
 * queues.
 */
package unnamed;

public final class FileSystemWorker implements Runnable {

	@Override
	public final void run() {
		do {
			if (stopped) {
				break;
			}
			FileRequest request;
			synchronized (requestQueue) {
				request = (FileRequest) requestQueue.peek();
				if (request == null) {
					try {
						// Rechecking the flag here avoids waiting after shutdown has already sent
						// its notifyAll.
						if (!stopped) {
							requestQueue.wait();
						}
					}
					catch (InterruptedException ex) {
					}
					continue;
				}
			}
			try {
				if (request.type == 0) {
					request.store.writeBlock(
							request.data.length,
							request.data,
							(int) request.block);
					synchronized (requestQueue) {
						request.complete();
					}
					continue;
				}
				if (request.type == 1) {
					request.data = request.store.readBlock((int) request.block);
					synchronized (requestQueue) {
						completedQueue.push(request);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				synchronized (requestQueue) {
					request.unlink();
				}
			}
		} while (true);
	}

	public final void writeFile(FileStore fileStore, byte data[], int block) {
		FileRequest request = new FileRequest();
		request.block = block;
		request.data = data;
		request.type = 0;
		request.store = fileStore;
		enqueue(request);
	}

	private void enqueue(FileRequest request) {
		synchronized (requestQueue) {
			requestQueue.push(request);
			requestQueue.notifyAll();
		}
	}

	public final void readFile(int block, FileStore fileStore) {
		FileRequest request = new FileRequest();
		request.store = fileStore;
		request.type = 1;
		request.block = block;
		enqueue(request);
	}

	public final void drainResponses() {
		do {
			FileRequest request;
			synchronized (requestQueue) {
				request = (FileRequest) completedQueue.poll();
			}
			if (request == null) {
				return;
			}
		} while (true);
	}

	/**
	 * Sets the flag first so the woken worker sees it and exits, then waits for the thread to
	 * finish; an interrupted join is ignored and the thread reference is cleared either way.
	 */
	public final void shutdown() {
		stopped = true;
		synchronized (requestQueue) {
			requestQueue.notifyAll();
		}
		try {
			if (thread != null) {
				thread.join();
			}
		}
		catch (InterruptedException ex) {
		}
		thread = null;
	}

	public RequestQueue2 requestQueue;
	public RequestQueue2 completedQueue;
	private boolean stopped;
	private Thread thread;

	public FileSystemWorker() {
		requestQueue = new RequestQueue2();
		completedQueue = new RequestQueue2();
		stopped = false;
		thread = new Thread(this, "File system worker");
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.setDaemon(true);
		thread.start();
	}
}
