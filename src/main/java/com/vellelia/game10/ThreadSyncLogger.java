/*
 * Synchronises one main thread with a set of worker threads through two barriers, each sized for
 * the workers plus the main thread, and keeps a 15-line ring log per thread. Workers block in
 * waitWakeup and the main thread releases them with sendWakeup. The workers then call awaitDone,
 * and the main thread collects them with waitDone. The outcome of sendWakeup is stored in state,
 * and waitDone returns that code instead of waiting when the wake-up failed. Slot 0 of the logs
 * belongs to the main thread.
 */
package com.vellelia.game10;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ThreadSyncLogger
{
    /**
     * Static, so each new instance replaces the logs for every instance.
     */
    private static RingBuffer[] logBuffers;

    private volatile int state;
    private volatile CyclicBarrier startBarrier;
    private volatile CyclicBarrier doneBarrier;
    private volatile long startTime;

	ThreadSyncLogger( int threadCount )
	{
		this.state = 0;
		this.startBarrier = new CyclicBarrier( 1 + threadCount );
		this.doneBarrier = new CyclicBarrier( 1 + threadCount );
		this.startTime = System.nanoTime();
		ThreadSyncLogger.logBuffers = new RingBuffer[ 1 + threadCount ];
		for( int i = 0; i < ThreadSyncLogger.logBuffers.length; i++ )
		{
			ThreadSyncLogger.logBuffers[ i ] = new RingBuffer<String>();
		}
	}

	public static String dumpLog( int index )
	{
		String result = "empty";
		if( ThreadSyncLogger.logBuffers != null && index < ThreadSyncLogger.logBuffers.length )
		{
			result = "";
			RingBuffer buffer = ThreadSyncLogger.logBuffers[ index ];
			// The write index points at the oldest entry once the ring is full, so reading from
			// there gives the lines in order; while the ring is not full, unfilled positions are
			// skipped.
			int pos = buffer.index;
			int size = buffer.items.size();
			for( int i = 0; i < 15; i++ )
			{
				if( pos < size )
				{
					result = result + buffer.items.get( pos ).toString() + "\n";
				}
				pos++;
				if( pos >= 15 )
				{
					pos = 0;
				}
			}

			// Keeps only the last 960 characters.
			result = result.substring( Math.max( 0, result.length() - 960 ) );
		}

		return result;
	}

	public final void log( int index, String message )
	{
		long us = (System.nanoTime() - this.startTime) / 1000;
		if( ThreadSyncLogger.logBuffers != null && index < ThreadSyncLogger.logBuffers.length )
		{
			RingBuffer buffer = ThreadSyncLogger.logBuffers[ index ];
			String logLine = "[" + index + "] " + Thread.currentThread().getId() + " " + us + "  " + message;
			// The list grows to 15 entries, and after that new lines overwrite the slot at index.
			if( buffer.index < buffer.items.size() )
			{
				buffer.items.set( buffer.index++, logLine );
			}
			else
            {
                buffer.items.add( logLine );
                buffer.index++;
			}

			if( buffer.index >= 15 )
			{
				buffer.index = 0;
			}
		}
	}

	public final void reset( int threadCount )
	{
		this.state = 0;
		// The barriers are reused when the party count is unchanged, and replaced otherwise.
		if( this.startBarrier.getParties() == 1 + threadCount )
		{
			this.startBarrier.reset();
			this.doneBarrier.reset();
		}
		else
		{
			this.startBarrier = null;
			this.doneBarrier = null;
			this.startBarrier = new CyclicBarrier( 1 + threadCount );
			this.doneBarrier = new CyclicBarrier( 1 + threadCount );
		}
	}

	public final int awaitDone( int index)
	{
		int result = 0;
		try
		{
			this.doneBarrier.await();
            log(index, "Extra Thread[sendDone]: m_done.await=ok" );
		}
		catch( InterruptedException e )
		{
            log(index, "Extra Thread [sendDone]: Got InterruptedException: " + e.toString() );
			e.printStackTrace();
			result = 1;
		}
		catch( BrokenBarrierException e )
		{
            log(index, "Extra Thread [sendDone]: Got BrokenBarrierException: " + e.toString() );
			e.printStackTrace();
			result = 2;
		}

		return result;
	}

	public final boolean sendWakeup()
	{
		int parties = this.startBarrier.getParties();
		int waiting = this.startBarrier.getNumberWaiting();
		if( !this.doneBarrier.isBroken() && !this.startBarrier.isBroken() )
		{
			try
			{
                // With the 25 ms timeout, the main thread does not block when workers are late.
                this.startBarrier.await( 25L, TimeUnit.MILLISECONDS );
				this.state = 0;
                log(0, "Main Thread [sendWakeup]: m_start.await=ok" );
                return true;
			}
			catch( InterruptedException e )
			{
				this.state = 1;
                log(0, "Main Thread [sendWakeup]: Got InterruptedException: " + e.toString() );
				e.printStackTrace();
				return false;
			}
			catch( BrokenBarrierException e )
			{
				this.state = 2;
                log(0, "Main Thread [sendWakeup]: Got BrokenBarrierException: " + e.toString() );
				e.printStackTrace();
				return false;
			}
			catch( TimeoutException e )
			{
                log(0, "Main Thread [sendWakeup]: Got TimeoutException: " + e.toString() );
				e.printStackTrace();
				// parties and waiting are read before the await: with 5 parties and 2 waiting, the
				// code is 3003.
				this.state = 3 + (parties - waiting) * 1000;
                return false;
			}
		}
		else
		{
            boolean doneBroken =  this.doneBarrier.isBroken();
            boolean startBroken =  this.startBarrier.isBroken();

            this.log( 0, "Main Thread [sendWakeup]: Error: m_done.isBroken=" + (doneBroken ? 1 : 0) + ", m_start.isBroken=" + (startBroken ? 1 : 0) + ", total-waiting=" + (parties - waiting) );
			// Packs the flags by decimal place: done broken, start not broken, with 5 parties and
			// 5 waiting, gives 14.
			this.state = 4 + (doneBroken ? 1 : 0) * 10 + (startBroken ? 1 : 0) * 100 + (parties - waiting) * 1000;
            return false;
		}
	}

	public final int waitDone()
	{
		int result = this.state;
		if( this.state == 0 )
		{
			// Rearms the start barrier, which has already tripped, for the next wake-up.
			this.startBarrier.reset();

			try
			{
                this.doneBarrier.await( 100L, TimeUnit.MILLISECONDS );
				this.log( 0, "Main Thread [waitDone]: m_done.await=ok" );
			}
			catch( InterruptedException e )
			{
                this.log( 0, "Main Thread [waitDone]: Got InterruptedException: " + e.toString() );
				e.printStackTrace();
				result = 1;
			}
			catch( BrokenBarrierException e )
			{
                this.log( 0, "Main Thread [waitDone]: Got BrokenBarrierException: " + e.toString() );
				e.printStackTrace();
				result = 2;
			}
			catch( TimeoutException e )
			{
                this.log( 0, "Main Thread [waitDone]: Got TimeoutException: " + e.toString() );
				e.printStackTrace();
				result = 3;
			}

			if( result == 0 )
			{
				// The done barrier is reset only after a successful wait.
				this.doneBarrier.reset();
			}
		}

		return result;
	}

	public final int waitWakeup(int index)
	{
		int result = 0;
		try
		{
			// Workers wait with no timeout, so only a trip, an interrupt or a reset of the barrier
			// frees them.
			this.startBarrier.await();
            log(index, "Extra Thread [waitWakeup]: m_start.await=ok" );
		}
		catch( InterruptedException e )
		{
            log(index, "Extra Thread [waitWakeup]: Got InterruptedException: " + e.toString() );
			e.printStackTrace();
			result = 1;
		}
		catch( BrokenBarrierException e )
		{
            log(index, "Extra Thread [waitWakeup]: Got BrokenBarrierException: " + e.toString() );
			e.printStackTrace();
			result = 2;
		}
		return result;
	}
}
