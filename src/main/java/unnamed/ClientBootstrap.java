package unnamed;

import io.netty.channel.ChannelPipeline;
import io.netty.resolver.AddressResolver;
import io.netty.resolver.AddressResolverGroup;
import io.netty.resolver.DefaultAddressResolverGroup;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;
import io.netty.util.concurrent.GlobalEventExecutor;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.Set;

/**
 * Bootstraps client channels and connects them to a remote address.
 */
public final class ClientBootstrap extends AbstractBootstrap {
	
	private static final InternalLogger logger = InternalLoggerFactory.getInstance(ClientBootstrap.class);

	private static final AddressResolverGroup defaultResolver = DefaultAddressResolverGroup.INSTANCE;

	/**
	 * Config view of this bootstrap; the handler and the local address are read through it.
	 */
	private final BootstrapConfig config = new BootstrapConfig(this);
	/**
	 * Volatile, so a connect on another thread sees the latest setter value.
	 */
	private volatile AddressResolverGroup resolver = defaultResolver;
	private volatile SocketAddress remoteAddress;

	/**
	 * Creates a new instance.
	 */
	public ClientBootstrap() {
	}

	/**
	 * Copies the resolver and the remote address here; the superclass copies the remaining
	 * settings.
	 */
	private ClientBootstrap(ClientBootstrap bootstrap) {
		super(bootstrap);
		resolver = bootstrap.resolver;
		remoteAddress = bootstrap.remoteAddress;
	}


	/**
	 * Returns the {@linkplain AddressResolverGroup DNS resolver} that resolves a
	 * {@linkplain SocketAddress socket address}. The default resolver is
	 * {@link DefaultAddressResolverGroup#INSTANCE}.
	 */
	public final AddressResolverGroup getResolver() {
		return resolver;
	}

	/**
	 * Sets the {@linkplain AddressResolverGroup DNS resolver} that resolves a
	 * {@linkplain SocketAddress socket address}. A {@code null} resolver
	 * restores the default one.
	 */
	public ClientBootstrap setResolver(AddressResolverGroup resolver) {
		this.resolver = resolver == null ? defaultResolver : resolver;
		return this;
	}

	/**
	 * Returns the {@linkplain SocketAddress address} of the remote peer to
	 * connect.
	 */
	public final SocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	/**
	 * Sets the {@linkplain SocketAddress address} of the remote peer to connect.
	 */
	public ClientBootstrap setRemoteAddress(SocketAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
		return this;
	}

	/**
	 * Sets the unresolved {@linkplain InetSocketAddress Internet protocol (IP)
	 * socket address} of the remote peer to connect.
	 * 
	 * @param inetHost
	 *            the IP address or hostname of the remote peer to connect
	 * @param inetPort
	 *            the port number of the remote peer to connect
	 */
	public ClientBootstrap setRemoteAddressUnresolved(String inetHost,
			int inetPort) {
		// No lookup happens here; the name is resolved at connect time by the configured resolver.
		remoteAddress = InetSocketAddress.createUnresolved(inetHost, inetPort);
		return this;
	}

	/**
	 * Sets the {@linkplain InetSocketAddress Internet protocol (IP) socket
	 * address} of the remote peer to connect.
	 * 
	 * @param inetAddress
	 *            the IP address of the remote peer to connect
	 * @param inetPort
	 *            the port number of the remote peer to connect
	 */
	public ClientBootstrap setRemoteAddressByAddress(InetAddress inetAddress,
			int inetPort) {
		remoteAddress = new InetSocketAddress(inetAddress, inetPort);
		return this;
	}

	/**
	 * Attempts to connect to the {@linkplain #setRemoteAddress(SocketAddress)
	 * remote address}. The {@linkplain #setRemoteAddress(SocketAddress) remote
	 * address} must be specified beforehand.
	 */
	public io.netty.channel.ChannelFuture connect() {
		validate();
		// The volatile field is read once, so the null check and the connect use the same value.
		SocketAddress remoteAddress = this.remoteAddress;
		if (remoteAddress == null) {
			throw new IllegalStateException("remoteAddress not set");
		}

		// A null local address connects without binding locally; see doConnectOnEventLoop.
		return doConnect(remoteAddress, config.localAddress());
	}

	/**
	 * Attempts to connect to the remote peer of the specified
	 * {@linkplain InetSocketAddress Internet protocol (IP) socket address}.
	 *
	 * @param inetHost
	 *        the IP address or hostname of the remote peer to connect
	 * @param inetPort
	 *        the port number of the remote peer to connect
	 */
	public io.netty.channel.ChannelFuture connectUnresolved(String inetHost, int inetPort) {
		return connectTo(InetSocketAddress.createUnresolved(inetHost, inetPort));
	}

	/**
	 * Attempts to connect to the remote peer of the specified
	 * {@linkplain InetSocketAddress Internet protocol (IP) socket address}.
	 *
	 * @param inetHost
	 *        the IP address of the remote peer to connect
	 * @param inetPort
	 *        the port number of the remote peer to connect
	 */
	public io.netty.channel.ChannelFuture connectByAddress(InetAddress inetHost, int inetPort) {
		return connectTo(new InetSocketAddress(inetHost, inetPort));
	}

	/**
	 * Attempts to connect to the specified {@code remoteAddress} the server.
	 *
	 * @param remoteAddress the address of the server to connect
	 *
	 * @return a future object which notifies when this connection attempt
	 *         succeeds or fails
	 */
	public io.netty.channel.ChannelFuture connectTo(SocketAddress remoteAddress) {
		if (remoteAddress == null) {
			throw new NullPointerException("remoteAddress");
		}
		validate();
		return doConnect(remoteAddress, config.localAddress());
	}

	/**
	 * Attempts to connect to the specified {@code remoteAddress} from the
	 * {@code localAddress} the server.
	 *
	 * @param remoteAddress the address of the server to connect
	 * @param localAddress the local address to bind from
	 *
	 * @return a future object which notifies when this connection attempt
	 *         succeeds or fails
	 */	
	public io.netty.channel.ChannelFuture connect(SocketAddress remoteAddress, SocketAddress localAddress) {
		if (remoteAddress == null) {
			throw new NullPointerException("remoteAddress");
		}

		validate();
		return doConnect(remoteAddress, localAddress);
	}

	/**
	 * Registration may already be finished or still running; both paths return a future for the
	 * whole connect.
	 */
	private io.netty.channel.ChannelFuture doConnect(
			final SocketAddress remoteAddress,
			final SocketAddress localAddress) {
		
		final io.netty.channel.ChannelFuture future = initAndRegister();
		final io.netty.channel.Channel channel = future.channel();

		// If registration failed, the registration future itself is returned with its cause, and
		// no connect is tried.
		if (future.isDone()) {
			// Registration failure
			if (!future.isSuccess()) {
				return future;
			}
			return doResolveAndConnect(channel, remoteAddress, localAddress, channel.newPromise());
		} else {
			// Registration in progress
			final var promise = 
					new io.netty.channel.DefaultChannelPromise(channel) {
				// Set on the thread that finishes registration and read by whichever thread
				// notifies listeners, hence volatile.
				private volatile boolean connected;
				public void markConnected() {
					connected = true;
				}
				// Until registration completes, listeners run on the global executor.
				@Override
				public EventExecutor executor() {
					if (connected) {
						return super.executor();
					}
					return GlobalEventExecutor.INSTANCE;
				}
			};
			future.addListener(new io.netty.channel.ChannelFutureListener() {
				@Override
				public void operationComplete(
						io.netty.channel.ChannelFuture f) throws Exception {
					Throwable cause = f.cause();
					if (cause != null) {
						// A registration failure ends the connect; the channel is neither resolved
						// nor connected.
						promise.setFailure(cause);
					} else {
						// Marked before connecting, so every later notification uses the channel's
						// own executor.
						promise.markConnected();
						doResolveAndConnect0(ClientBootstrap.this, channel, remoteAddress, 
								localAddress, promise);
					}
				}
			});
			return promise;
		}
	}

	/**
	 * Uses the resolver bound to the channel's event loop. Every outcome, including a thrown
	 * exception, ends up on the given promise, which is what gets returned.
	 */
	private io.netty.channel.ChannelFuture doResolveAndConnect(final io.netty.channel.Channel channel,
			final SocketAddress remoteAddress, final SocketAddress localAddress,
			final io.netty.channel.ChannelPromise unresolvedRemoteAddressFuture) {
	
		try {
			final io.netty.channel.EventLoop eventLoop = channel.eventLoop();
			final AddressResolver resolver = this.resolver.getResolver(eventLoop);

			if (!resolver.isSupported(remoteAddress) || resolver.isResolved(remoteAddress)) {
				// Resolver has no idea about what to do with the specified remote address or it's resolved already.
				doConnectOnEventLoop(remoteAddress, localAddress, unresolvedRemoteAddressFuture);
				return unresolvedRemoteAddressFuture;
			}

			final Future resolveFuture = resolver.resolve(remoteAddress);

			if (resolveFuture.isDone()) {
				final Throwable resolveFailureCause = resolveFuture.cause();
				if (resolveFailureCause != null) {
					// Failed to resolve immediately
					channel.close();
					// The channel can never connect, so it is closed before the promise fails with
					// the resolution cause.
					unresolvedRemoteAddressFuture.setFailure(resolveFailureCause);
				} else {
					// Succeeded to resolve immediately
					doConnectOnEventLoop((SocketAddress) resolveFuture.getNow(), localAddress, unresolvedRemoteAddressFuture);
				}
				return unresolvedRemoteAddressFuture;
			}

			// Wait until the name resolution is finished.
			resolveFuture.addListener(new FutureListener() {
				@Override
				public void operationComplete(Future future) throws Exception {
					if (future.cause() != null) {
						channel.close();
						unresolvedRemoteAddressFuture.setFailure(future.cause());
					} else {
						// A late resolution takes the same connect path as an immediate one.
						connectOnEventLoop((SocketAddress) future.getNow(), localAddress, unresolvedRemoteAddressFuture);
					}
				}
			});
		} catch (Throwable cause) {
			// tryFailure, because a branch above may already have completed the promise before the
			// throw.
			unresolvedRemoteAddressFuture.tryFailure(cause);
		}

		return unresolvedRemoteAddressFuture;
	}

	public static void connectOnEventLoop(
			final SocketAddress remoteAddress, final SocketAddress localAddress,
			final io.netty.channel.ChannelPromise unresolvedRemoteAddressFuture) {

		doConnectOnEventLoop(remoteAddress, localAddress, unresolvedRemoteAddressFuture);
	}

	private static void doConnectOnEventLoop(
			final SocketAddress remoteAddress, final SocketAddress localAddress,
			final io.netty.channel.ChannelPromise unresolvedRemoteAddressFuture) 
	{
		final io.netty.channel.Channel channel = unresolvedRemoteAddressFuture.channel();
		// The connect always runs on the channel's event loop, whatever thread calls this.
		channel.eventLoop().execute(new Runnable() {
			@Override
			public void run() {
				if (localAddress == null) {
					channel.connect(remoteAddress, unresolvedRemoteAddressFuture);
				} else {
					channel.connect(remoteAddress, localAddress, unresolvedRemoteAddressFuture);
				}
				unresolvedRemoteAddressFuture.addListener(io.netty.channel.ChannelFutureListener.CLOSE_ON_FAILURE);
			}
		});
	}

	
	@Override
	public void init(io.netty.channel.Channel channel) throws Exception {
		final ChannelPipeline pipeline = channel.pipeline();
		pipeline.addLast(config.handler());

		final Map options = options();
		// Read under the map's own lock; code that changes options must hold the same lock.
		synchronized (options) {
		setChannelOptions(channel, options, logger);
		}

		final Map attrs = attrs();
		synchronized (attrs) {
			// Every configured attribute is set on the new channel, under the map's lock.
			for (Map.Entry e: (Set<Map.Entry>) attrs.entrySet()) {
				AttributeKey key = (AttributeKey) e.getKey();
				channel.attr(key).set(e.getValue());
			}
		}
	}

	/**
	 * Runs before every connect: the base checks first, then a handler is required.
	 */
	public ClientBootstrap validate() {
		super.validate();
		if (config.handler() == null) {
			throw new IllegalStateException("handler not set");
		}
		return this;
	}

	/**
	 * Returns a deep clone of this bootstrap which has the identical property
	 * settings with this bootstrap.
	 */
	@Override
	public ClientBootstrap clone() {
		return new ClientBootstrap(this);
	}
	

	/**
	 * Returns a copy of this bootstrap which has the identical property
	 * settings except that it uses the specified {@code handler}.
	 */
	public ClientBootstrap copyWith(io.netty.channel.ChannelHandler handler) {
		// A full copy first, then only the handler is replaced; this bootstrap is left unchanged.
		ClientBootstrap bs = new ClientBootstrap(this);
		bs.handler = handler;
		return bs;
	}
	
	public final BootstrapConfig config() {
		return config;
	}
	
	/**
	 * Static bridge that the registration listener in doConnect uses to reach doResolveAndConnect.
	 */
	public static io.netty.channel.ChannelFuture doResolveAndConnect0(ClientBootstrap bootstrap, io.netty.channel.Channel channel, SocketAddress remoteAddress,
			SocketAddress localAddress, io.netty.channel.ChannelPromise promise) {
		return bootstrap.doResolveAndConnect(channel, remoteAddress, localAddress, promise);
	}
}
