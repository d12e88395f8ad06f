/*
 * Declares a control interface with five calls for the conversion service, plus its Binder
 * plumbing. The abstract stub receives calls by transaction code and hands them to the methods a
 * subclass implements. The proxy turns each method call into a Parcel sent to a remote IBinder.
 * asInterface chooses between the two: a binder in the same process yields the local object, and
 * any other binder is wrapped in a proxy. The stub and the proxy must agree on the descriptor, the
 * codes and the argument layout; setPaused and isBusy encode their boolean as an int 1 or 0.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ConverterService extends IInterface {
    public abstract void start() throws RemoteException;
    public abstract boolean isBusy() throws RemoteException;
    public abstract void stop() throws RemoteException;
    public abstract void cancel() throws RemoteException;
    public abstract void setPaused(boolean paused) throws RemoteException;

	//Binder et Stub utilisés pour transmettre l'interface IBinder entre le client et le service...
    public static abstract class ConverterServiceStub extends Binder implements ConverterService
    {
    	/**
    	 * Token that the proxy writes at the start of every call and enforceInterface checks;
    	 * attachInterface also registers the stub under it.
    	 */
    	private static final String DESCRIPTOR = "com.dralatro.formatfactort.Iserviceconverter";
    	/**
    	 * Codes follow declaration order from FIRST_CALL_TRANSACTION; the proxy sends the same
    	 * codes.
    	 */
    	static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
    	static final int TRANSACTION_isBusy = IBinder.FIRST_CALL_TRANSACTION + 1;
    	static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;
    	static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 3;
    	static final int TRANSACTION_setPaused = IBinder.FIRST_CALL_TRANSACTION + 4;
    	
    	public ConverterServiceStub()
    	{
    	  // Makes queryLocalInterface return this object to callers in the same process.
    	  attachInterface(this, DESCRIPTOR);
    	}
    	
    	public static ConverterService asInterface(IBinder binder)
    	{
    		//Ici on récupère le code de l'IBinder retourné par l'application distante
    		//et on vérifie s'il s'agit d'un même processus ou pas...
    	  if (binder == null)
    		  return null;
    	  // Non-null only when the binder is a local object registered under the same descriptor.
    	  IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
    	  	if ((iin != null) && ((iin instanceof ConverterService))) {
    	  		return (ConverterService)iin; //même processus
    	  	}
    	  	else return new ConverterServiceProxy(binder); //processus distinct
    	  }
    	
    	public IBinder asBinder()
    	{
    	  return this;
    	}

    	@Override
    	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    	{
    	  switch (code)
    	  {
    	  // Standard descriptor query, answered without checking an interface token.
    	  case IBinder.INTERFACE_TRANSACTION: 
    	    reply.writeString(DESCRIPTOR);
    	    return true;
    	    
    	  case TRANSACTION_start: 
    	    // enforceInterface throws SecurityException when the caller's token differs from the
    	    // descriptor.
    	    data.enforceInterface(DESCRIPTOR);
    	    start();
    	    reply.writeNoException();
    	    return true;
    	    
    	  case TRANSACTION_isBusy: 
    	    data.enforceInterface(DESCRIPTOR);
    	    boolean _result = isBusy();
    	    // The success header goes before the result because the proxy calls readException
    	    // before readInt.
    	    reply.writeNoException();
    	    // The boolean is sent as an int: 1 for true, 0 for false.
    	    reply.writeInt(_result ? 1 : 0);
    	    return true;
    	    
    	  case TRANSACTION_stop: 
    	    data.enforceInterface(DESCRIPTOR);
    	    stop();
    	    reply.writeNoException();
    	    return true;
    	    
    	  case TRANSACTION_cancel: 
    	    data.enforceInterface(DESCRIPTOR);
    	    cancel();
    	    reply.writeNoException();
    	    return true;
    	    
    	  case TRANSACTION_setPaused: 
    	    data.enforceInterface(DESCRIPTOR);
    	    // Any non-zero int counts as true, which covers the proxy's 1 or 0.
    	    boolean paused = data.readInt() == 0 ? false : true;
    	    setPaused(paused);
    	    reply.writeNoException();
    	    return true;
    	  }
    	  // Unknown codes go to the Binder default handling.
    	  return super.onTransact(code, data, reply, flags);
    	}
    	
    	//La classe qui transmet les appels au Binder distant
    	static final class ConverterServiceProxy 
    		implements ConverterService
    	{
    		
    	  private IBinder remote;
    	  
    	  ConverterServiceProxy(IBinder remote)
    	  {
    	    this.remote = remote;
    	  }
    	  
    	  public IBinder asBinder()
    	  {
    	    // Returns the remote binder rather than the proxy, so the proxy can be passed on as
    	    // that binder.
    	    return this.remote;
    	  }
    	  
    	  public final void start() throws RemoteException
    	  {
    	    // Parcels come from a pool and are recycled in finally, so they are returned even when
    	    // transact or readException throws.
    	    Parcel _data = Parcel.obtain();
    	    Parcel _reply = Parcel.obtain();
    	    try
    	    {
    	      _data.writeInterfaceToken(ConverterService.ConverterServiceStub.DESCRIPTOR);
    	      // Flag 0 makes this a blocking call that waits for the reply.
    	      this.remote.transact(TRANSACTION_start, _data, _reply, 0);
    	      // Rethrows on this side any exception the stub recorded in the reply.
    	      _reply.readException();
    	    }
    	    finally
    	    {
    	      _reply.recycle();
    	      _data.recycle();
    	    }
    	  }

    	  public final boolean isBusy() throws RemoteException
    	  {
    	    boolean _result = false;
    	    Parcel _data = Parcel.obtain();
    	    Parcel _reply = Parcel.obtain();
    	    try
    	    {
    	      _data.writeInterfaceToken(ConverterService.ConverterServiceStub.DESCRIPTOR);
    	      this.remote.transact(TRANSACTION_isBusy, _data, _reply, 0);
    	      _reply.readException();
    	      // Read after readException, in the same order the stub wrote them.
    	      _result = _reply.readInt() != 0;
    	    }
    	    finally
    	    {
    	      _reply.recycle();
    	      _data.recycle();
    	    }
    	    return _result;
    	  }

    	  public final void stop() throws RemoteException
    	  {
    	    Parcel _data = Parcel.obtain();
    	    Parcel _reply = Parcel.obtain();
    	    try
    	    {
    	      _data.writeInterfaceToken(ConverterService.ConverterServiceStub.DESCRIPTOR);
    	      this.remote.transact(TRANSACTION_stop, _data, _reply, 0);
    	      _reply.readException();
    	    }
    	    finally
    	    {
    	      _reply.recycle();
    	      _data.recycle();
    	    }
    	  }

    	  public final void cancel() throws RemoteException
    	  {
    	    Parcel _data = Parcel.obtain();
    	    Parcel _reply = Parcel.obtain();
    	    try
    	    {
    	      _data.writeInterfaceToken(ConverterService.ConverterServiceStub.DESCRIPTOR);
    	      this.remote.transact(TRANSACTION_cancel, _data, _reply, 0);
    	      _reply.readException();
    	    }
    	    finally
    	    {
    	      _reply.recycle();
    	      _data.recycle();
    	    }
    	  }

    	  public final void setPaused(boolean paused) throws RemoteException
    	  {
    	    Parcel _data = Parcel.obtain();
    	    Parcel _reply = Parcel.obtain();
    	    try
    	    {
    	      _data.writeInterfaceToken(ConverterService.ConverterServiceStub.DESCRIPTOR);
    	      // The argument follows the token, which is the order onTransact reads them in.
    	      _data.writeInt(paused ? 1 : 0);
    	      this.remote.transact(TRANSACTION_setPaused, _data, _reply, 0);
    	      _reply.readException();
    	    }
    	    finally
    	    {
    	      _reply.recycle();
    	      _data.recycle();
    	    }
    	  }
    	}

    }

}
