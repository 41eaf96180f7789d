/*
 * Bridges a web page to kiosk screens and hardware: navigation, bill acceptance, cash dispensing,
 * stored shop login settings and small utility calls. Navigation either sets a destination on
 * parentController or, when that controller is a web view, loads a local page on the JavaFX
 * thread. Bills flow in two ways: enableAcceptor installs a lasting listener that records each
 * escrowed bill in escrowBillValue, which billInEscrow, getBillValue, stackBill and spitOutBill
 * read and reset, while acceptBill blocks for one escrow on an acceptor that enableAcceptor must
 * already have created. dispense relies on connectToDispenser having set the dispenser and both
 * logic objects first.
 */
package utilities;

import com.google.gson.Gson;
import com.meiglobal.ebds.api.Acceptor;
import com.meiglobal.ebds.api.event.AcceptorEvent;
import com.meiglobal.ebds.api.event.AcceptorEventListener;
import com.meiglobal.ebds.api.event.ConnectedEvent;
import com.meiglobal.ebds.api.event.EscrowEvent;
import com.meiglobal.ebds.api.pub.AcceptorException;
import com.meiglobal.ebds.api.pub.State;

import dalvavel.Controller;
import dalvavel.WebViewTestController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.json.JsonObject;

import kiosklogic.TRAdminLogic;
import kiosklogic.TRDispenserLogic;
import kiosklogic.TRQRScanLogic;

import utilities.dispensers.DispenseResult;
import utilities.dispensers.DispenserFactory;
import utilities.dispensers.DispenserInterface;

public class JavaConnector
{
	/**
	 * Shared instance whose nextUrl the page-loading lambdas write to, rather than this, so it
	 * must be assigned before any of them run.
	 */
	public static JavaConnector jc;
	/**
	 * Path of the page most recently loaded by the navigation methods, for example "/online-game".
	 */
	public String nextUrl;
	/**
	 * Screen controller that every navigation call acts on; it must be set before goBack or any
	 * goto method is called.
	 */
	public Controller parentController;
	/**
	 * Created by enableAcceptor and cleared by closeAcceptor; while null, acceptBill returns -1
	 * and stackBill and spitOutBill return false.
	 */
	private Acceptor acceptor;
	/**
	 * Volatile so a value written from the acceptor's event callback is visible to threads that
	 * poll it; 0 means no bill is held in escrow.
	 */
	volatile int escrowBillValue = 0;
	/**
	 * Set together with trAdminLogic and scanLogic by connectToDispenser; dispense does nothing
	 * while it is null.
	 */
	private DispenserInterface dispenser;
	private TRAdminLogic trAdminLogic;
	private TRQRScanLogic scanLogic;
	
	/**
	 * Returns to the previous screen, except in online-game-only mode on a web view, where it
	 * reloads the online game page and leaves the page history untouched.
	 */
	public void goBack()
	{		
		if(parentController instanceof WebViewTestController && ConfigManager.isOnlineGameOnly())
		{
			final WebViewTestController controller = (WebViewTestController)parentController;

			// The web engine may only be touched on the JavaFX application thread, so the load is
			// queued there and runs after this method returns.
			Platform.runLater(() -> {
				WebViewTestController.setRiverApp();
				jc.nextUrl = "/online-game";
				controller.mywebview.getEngine().load("http://localhost:3001/online-game");
			});
			return;
		}
		
	    KioskNode kioskNode = parentController.getKioskNode();
	    Vector<String> previousPages = kioskNode.getPreviousPages();
	    String destination = null;
	    

	    MultiLogger.log(MultiLoggerLevel.INFO, "My name is Jeff 1 ");
	
	    // Pops history entries until one is not "WebViewTest", falling back to "TRLanding" once
	    // the history is empty. Example: history [TRLanding, WebViewTest, WebViewTest] pops both
	    // WebViewTest entries, then TRLanding, leaving an empty history.
	    do {
	    	MultiLogger.log(MultiLoggerLevel.INFO, "My name is Jeff 2 ");
	        if (previousPages.size() > 0) {
	            // Get the last page
	            destination = previousPages.get(previousPages.size() - 1);
	
	            // Remove the last page from the list
	            kioskNode.getPreviousPages().remove(previousPages.size() - 1);
	
	            // If the destination is "WebViewTest", treat it as null
	            if (destination.equals("WebViewTest")) {
	                destination = null;
	            }
	        } else {
	            // If there are no previous pages or all are "WebViewTest", set default destination
	            destination = "TRLanding";
	        }
	    } while (destination == null);
	    
	    // The popped entry is already removed, so a second goBack goes one step further back.
	    parentController.setDestination(destination);

        MultiLogger.log(MultiLoggerLevel.INFO, "My name is Jeff 3");
	}

	
	public void setUrl(String url) 
	{
		return;
	}
	
	/**
	 * True only when a recycler is configured and has a port; any exception while reading the
	 * config counts as no recycler.
	 */
	public boolean hasRecycler() {
	    MultiLogger.log(MultiLoggerLevel.INFO, "JavaConnector: Entered hasRecycler()");
	    try {
	        ConfigManager.Recycler r = ConfigManager.getRecycler();
	        return r != null && r.getPort() != null;
	    } catch (Exception e) {
	        MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "hasRecycler() check failed", e);
	        return false;
	    }
	}
	
	/**
	 * Builds a JSON object with model, port and max_bills_per_denom; when no recycler is
	 * configured the map stays empty and Gson returns "{}".
	 */
	public String getRecyclerInfoJson() {
	    MultiLogger.log(MultiLoggerLevel.INFO, "JavaConnector: Entered getRecyclerInfo()");
	    Map<String, Object> info = new HashMap<>();

	    ConfigManager.Recycler r = ConfigManager.getRecycler();
	    if (r != null) {
	        info.put("model", r.getModel());
	        info.put("port", r.getPort());
	        info.put("max_bills_per_denom", r.getMax_bills_per_denom());
	    }

	    String jsonInfo = new Gson().toJson(info);
	    MultiLogger.log(MultiLoggerLevel.INFO, "JavaConnector: Returning recycler: " + jsonInfo);
	    return jsonInfo;
	}

	
	/**
	 * True when at least one dispenser is configured; a null list or a failure while reading
	 * counts as none.
	 */
	public boolean hasDispenser() {
	    MultiLogger.log(MultiLoggerLevel.INFO, "JavaConnector: Entered hasDispense()");
	    try {
	        List<ConfigManager.Dispenser> dispensers = ConfigManager.getDispensers();
	        return dispensers != null && !dispensers.isEmpty();
	    } catch (Exception e) {
	        MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "hasDispenser() check failed", e);
	        return false;
	    }
	}

	/**
	 * True when an acceptor entry exists in the config; failures count as absent.
	 */
	public boolean hasAcceptor() {
	    MultiLogger.log(MultiLoggerLevel.INFO, "JavaConnector: Entered hasAcceptor()");
	    try {
	        return ConfigManager.getAcceptor() != null;
	    } catch (Exception e) {
	        MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "hasDispenser() check failed", e);
	        return false;
	    }
	}

	public void gotoTRAdmin()
	{
		this.parentController.setDestination("TRAdmin");
	}
	
	/**
	 * Picks the landing screen by priority: an unfinished install, then the soft-brick check, then
	 * online-game-only, then crypto, then the default. In online-game-only mode a controller that
	 * is not a web view gets no navigation at all.
	 */
	public void gotoLanding()
	{
		if(InstallFinishingFlag.doesInstallFinishingExist())
		{
			this.parentController.setDestination("InstallFinishing");
		}
		else if (SoftBrickUtil.isSoftBrick())
    	{
    		this.parentController.setDestination("DRMRequired");
    	}
		else if (ConfigManager.isOnlineGameOnly())
		{

			if (parentController instanceof WebViewTestController)
			{
				
				final WebViewTestController controller = (WebViewTestController)parentController;

				Platform.runLater(() -> {
					WebViewTestController.setRiverApp();
					jc.nextUrl = "/online-game";
					controller.mywebview.getEngine().load("http://localhost:3001/online-game");
				});
			}
		}
		else if(ConfigManager.isCryptoEnabled())
		{
			this.parentController.setDestination("Landing");
		}
		else
		{
			this.parentController.setDestination("TRLanding");
		}
	}

	/**
	 * Loads the PIN entry page into the web view on the JavaFX thread; any other controller type
	 * only produces a warning log.
	 */
	public void gotoPinEntry()
	{		
		// check the instance and cast
		if (parentController instanceof WebViewTestController)
		{
			
			final WebViewTestController controller = (WebViewTestController)parentController;

			Platform.runLater(() -> {
				WebViewTestController.setPinApp();
				jc.nextUrl = "/tr/enter-pin";
				// This page is served by a different local server than the online game page loaded
				// elsewhere in this class.
				controller.mywebview.getEngine().load("http://localhost:80/tr/enter-pin");
			});
		}
		else
		{
			MultiLogger.log(MultiLoggerLevel.WARNING,"JavaConnector Parent Controller error!!");
		}
	}
	
	public JavaConnector() {
	}
	
	/**
	 * Parses the JSON text, posts it to url and returns the response object serialized back to
	 * text.
	 */
	public String sendPost(String url, String json){
		
		JsonObject response = ServerConnection.sendPost(ServerConnection.stringToJson(json), url);
		
		return response.toString();
	}
	
	/**
	 * Issues a GET to url and returns the JSON response as text.
	 */
	public String sendGet(String url){
		
		JsonObject response = ServerConnection.sendGet(url);
		
		return response.toString();
	}

	/**
	 * Creates a new acceptor and opens it on the configured port. A true result means only that
	 * open did not throw; acceptance is switched on later, when the device reports a connection.
	 */
	public boolean enableAcceptor(){
		
		this.acceptor = new Acceptor();
		
		AcceptorEventListener listener = new AcceptorEventListener()
		{
		    @Override
		    public void acceptorEventOccurred(AcceptorEvent acceptorEvent)
		    {
		    	if (acceptorEvent instanceof EscrowEvent)
		    	{
		            try
		            {
		            	// The cast drops any fractional part of the bill value.
		            	escrowBillValue = (int)acceptor.getBill().getValue();
		            } 
		            catch (AcceptorException e)
		            {
		            	MultiLogger.logException(MultiLoggerLevel.EXCEPTION,"AAAAAAAHHHHHH", e);                   
		            }
		        }
		    	else if (acceptorEvent instanceof ConnectedEvent)
		    	{
		            try
		            {		            	
		            	// Acceptance is enabled on the connected event, so no bill is taken before
		            	// the device is connected.
		            	acceptor.setEnableAcceptance(true);		              
		            } 
		            catch (AcceptorException e)
		            {
	            		MultiLogger.logException(MultiLoggerLevel.EXCEPTION,"Error enabling acceptor", e);
		            }
		        }
		    	else
		    	{
		    		MultiLogger.log(MultiLoggerLevel.DEBUG,"Acceptor event: " + acceptorEvent);
		    	}
		    } // end event occurred

		};  // end new listener
		
		try 
		{
			acceptor.addAcceptorEventListener(listener);
			// Listener registration comes before open, so a connected event raised during open is
			// not missed.
			acceptor.open(ConfigManager.getAcceptor().getPort());
			return true;
		} 
		catch (Exception e) 
		{
			MultiLogger.logException(MultiLoggerLevel.EXCEPTION,"AAAAAAAHHHHHH 2", e);			
		}
		return false;
	}
	
	/**
	 * Waits up to 60 seconds for one bill to reach escrow and returns its value, leaving the bill
	 * in escrow for stackBill or spitOutBill. It returns -1 when there is no acceptor, on timeout,
	 * on interruption, or when the bill value cannot be read.
	 */
	public int acceptBill() 
	{
	    if (acceptor == null) 
	    {
	        return -1; // Return -1 if acceptor is null
	    }

	    final CompletableFuture<Integer> resultFuture = new CompletableFuture<>();

	    MultiLogger.log(MultiLoggerLevel.DEBUG, "JavaConnector Enabling Acceptor");

		try 
		{
		    // One-shot listener added alongside any lasting listener from enableAcceptor, so
		    // escrowBillValue is also updated for the same bill.
		    AcceptorEventListener listener = new AcceptorEventListener() 
		    {
		        @Override
		        public void acceptorEventOccurred(AcceptorEvent acceptorEvent) 
		        {
		            if (acceptorEvent instanceof EscrowEvent) 
		            {
		                try {
		                    int val = (int) acceptor.getBill().getValue();
		                    resultFuture.complete(val);
		                    // Removing itself inside the callback keeps later escrows from
		                    // reaching this listener once the future is done.
		                    acceptor.removeAcceptorEventListener(this); // Unregister this listener
		                } 
		                catch (AcceptorException e) 
		                {
		                    resultFuture.completeExceptionally(e);
		                }
		            }
		        }
		    };

		    acceptor.addAcceptorEventListener(listener);
		    acceptor.setEnableAcceptance(true);
		    
		    try 
		    {
		        return resultFuture.get(60, TimeUnit.SECONDS); // Wait for the result
		    } 
		    catch (InterruptedException | ExecutionException | TimeoutException e) 
		    {
		    	// On failure the listener is removed and acceptance is turned off, so bills
		    	// inserted after the timeout are not taken.
		    	acceptor.removeAcceptorEventListener(listener);
		    	acceptor.setEnableAcceptance(false);
		        return -1; // Return -1 in case of an error
		    }
		} 
		catch (Exception e) 
		{
			return -1; // Return -1 in case of an exception
		}
	}
	
	/**
	 * True whenever the lasting listener has recorded a nonzero bill that has not since been
	 * stacked or returned.
	 */
	public boolean billInEscrow()
	{
		if (escrowBillValue > 0)
		{
			return true;
		}
		return false;
	}
	
	public int getBillValue ()
	{
		return escrowBillValue;
	}
	
	/**
	 * Stacks only while the device reports the Escrow state. The stored value resets to 0 only on
	 * success, so after a failed stack billInEscrow still reports the bill.
	 */
	public boolean stackBill ()
	{
		if (acceptor != null && acceptor.getDeviceState() == State.Escrow)
		{
			MultiLogger.log(MultiLoggerLevel.DEBUG,"JavaConnector Acceptor in Escrow, attempting Stack");
			try 
			{
				acceptor.escrowStack();
			    MultiLogger.log(MultiLoggerLevel.DEBUG,"Stack Complete!");
			    escrowBillValue = 0;
				return true;
			} 
			catch (Exception e) 
			{
			    MultiLogger.logException(MultiLoggerLevel.EXCEPTION,"Error Stacking Bill", e);
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the escrowed bill to the customer under the same Escrow-state rule as stackBill,
	 * resetting the stored value only on success.
	 */
	public boolean spitOutBill()
	{
		if (acceptor != null && acceptor.getDeviceState() == State.Escrow)
		{
			try 
			{
				MultiLogger.log(MultiLoggerLevel.INFO,"JavaConnector Returning Bill");
				acceptor.escrowReturn();
				escrowBillValue = 0;
				return true;
			} 
			catch (Exception e) 
			{
			    MultiLogger.logException(MultiLoggerLevel.EXCEPTION,"Error Returning Bill", e);
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Clears the field even when it is already null; the bill methods then fail until
	 * enableAcceptor runs again.
	 */
	public void closeAcceptor() 
	{
		if (acceptor != null)
		{
			MultiLogger.log(MultiLoggerLevel.INFO,"JavaConnector Closing Acceptor");
			acceptor.close();
		}
		acceptor = null;
	}

	/**
	 * Gets a dispenser from the factory and builds both logic objects on a server connection to
	 * port 8000 of the local host. The method returns false if any step throws, and fields
	 * assigned before the failure keep their new values.
	 */
	public boolean connectToDispenser()
	{
	    try 
	    {
	    	dispenser = DispenserFactory.getDispenser();
	    	trAdminLogic = new TRAdminLogic(new ServerConnection("localhost", 8000));
	    	scanLogic = new TRQRScanLogic(new ServerConnection("localhost", 8000));
	    	return true;
		} 
	    catch (Exception e) 
		{
	    	MultiLogger.logException(MultiLoggerLevel.EXCEPTION,"Error connecting to dispenser", e);
			return false;			
		}
	}
	
	/**
	 * Dispenses value only when the inventory allocation can cover all of it; otherwise nothing is
	 * dispensed and 0 is returned. The result is the value actually dispensed, which can be less
	 * than value when a cassette errors.
	 */
	public int dispense(int value)
	{
		if (dispenser != null)
		{
			TRAdminLogic.Inventory inv = trAdminLogic.getDispenserInventory();
			TRDispenserLogic.Allocation allocation = TRDispenserLogic.allocateBillsToDispense(inv, value);
	        if (allocation.fullValueIsDispensable())
	        {
	        	int valDispensed = 0;
				try 
				{
			        int[] billsToDispense = allocation.getBills();
		            List<DispenseResult> results = new ArrayList<>(billsToDispense.length);
		            
			        // Index i in the allocation maps to cassette i + 1; an empty slot gets a NO_OP
			        // result so results stays aligned with cassettes.
			        for (int i = 0; i < billsToDispense.length; i++) 
			        {
			            if(billsToDispense[i] == 0) 
			            {
			                results.add(new DispenseResult(0, 0, DispenseResult.Status.NO_OP));
			            } 
			            else 
			            {
			                try 
			                {
			                    // An IOException is recorded as an ERROR result with zero bills,
			                    // so the remaining cassettes are still tried.
			                    results.add(dispenser.dispense(i + 1, billsToDispense[i]));
			                } 
			                catch (IOException e) 
			                {
			                    MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Error Dispensing: ", e);
			                    results.add(new DispenseResult(0, 0, DispenseResult.Status.ERROR));
			                }
			            }
			        }
			        
			        boolean succ = true;
	            	int i = 0;
	            	// Each row holds a cassette's denomination, minus its dispensed plus rejected
	            	// bills, and 0. Example: allocation [2,0,1] with denominations 20, 10 and 5,
	            	// all dispensed, gives rows [20,-2,0], [10,0,0], [5,-1,0] and valDispensed 45.
	            	int[][] inventory_reduction = new int[results.size()][3];
	            	for(DispenseResult res : results)
	            	{
	            		succ = succ && !res.getStatus().equals(DispenseResult.Status.ERROR);
	            		inventory_reduction[i][0] = inv.getDenomOfCassette(i+1);
	            		// Rejected bills also leave the cassette, so they count in the reduction
	            		// but not in valDispensed.
	            		inventory_reduction[i][1] = -(res.getBillsDispensed() + res.getBillsRejected());
	            		inventory_reduction[i][2] = 0;
	            		valDispensed += inv.getDenomOfCassette(i+1) * res.getBillsDispensed();
	            		i++;
	            	}
	            	
	            	MultiLogger.log(MultiLoggerLevel.DEBUG,"INVENTORY REDUCTION: " + Arrays.deepToString(inventory_reduction));
	            	
	            	trAdminLogic.setDispenserInventory(inventory_reduction);
	            	// Logs WITHDRAWN on full success; if any cassette reported ERROR, it logs
	            	// PARTIAL with dispensed over requested, for example "$40/$45".
	            	scanLogic.logEvent("River Pay Withdrawal", "$"+value, succ ? "WITHDRAWN" : "PARTIAL", succ ? "Success" : "$"+valDispensed+"/$"+value);
	            	return valDispensed;
				} 
				catch (Exception e) 
				{
					MultiLogger.logException(MultiLoggerLevel.EXCEPTION,"Error dispensing", e);
					// Returns whatever total was summed before the failure.
					return valDispensed;
				}
	        }
		}
		return 0;
	}
	
	/**
	 * Reads the stored shop login and returns JSON with username, password and valid. A missing
	 * file or a failed read both yield empty strings and false through the getOrDefault defaults.
	 */
	public String getRiverLogin() 
	{
	    Map<String, Object> credentials = new HashMap<>();

	    // Define the path to the properties file
	    Properties properties = new Properties();
	    File propertiesFile = new File("/home/kioskuser/river/shop.properties");

	    if (propertiesFile.exists()) 
	    {
	        try (FileInputStream fis = new FileInputStream(propertiesFile)) 
	        {
	            properties.load(fis);

	            // Extract values with defaults if not found or invalid
	            String username = properties.getProperty("river.username", "");
	            String password = properties.getProperty("river.password", "");
	            boolean isValid = Boolean.parseBoolean(properties.getProperty("river.valid", "false"));

	            // Populate the HashMap with the extracted values
	            credentials.put("username", username);
	            credentials.put("password", password);
	            credentials.put("valid", isValid);

	        } 
	        catch (IOException e) 
	        {
	        	MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Error reading River login properties", e);
	        }
	    } 
	    else 
	    {
	        // File doesn't exist, return empty/false values
	        credentials.put("username", "");
	        credentials.put("password", "");
	        credentials.put("valid", false);
	    }

	    // Convert the HashMap to a JSON string manually, escaping the string values
	    Gson gson = new Gson();
	    // Gson escapes and quotes each string value; valid is a boolean, so it is appended bare as
	    // true or false.
	    String jsonResult = "{ \"username\": "+gson.toJson(String.valueOf(credentials.getOrDefault("username", "")))+", \"password\": "+gson.toJson(String.valueOf(credentials.getOrDefault("password", "")))+", \"valid\": "+credentials.getOrDefault("valid", false)+" }";

	    // The log line carries the username and validity flag but not the password.
	    MultiLogger.log(MultiLoggerLevel.INFO, "Returning River Shop Login: username=" + credentials.get("username") + ", valid=" + credentials.get("valid"));
	    return jsonResult;
	}

	/**
	 * Writes the three login keys into the shop properties file, creating its directory if needed.
	 * Existing keys are loaded first so others survive the rewrite; if that read fails, the file
	 * is rewritten with only the three login keys.
	 */
	public boolean setRiverLogin(String user, String pass, boolean valid) 
	{
	    // Create a properties object
	    Properties properties = new Properties();

	    // Define the path to the properties file
	    File propertiesFile = new File("/home/kioskuser/river/shop.properties");

	    // Ensure the directory exists
	    File propertiesDir = propertiesFile.getParentFile();
	    if (!propertiesDir.exists() && !propertiesDir.mkdirs()) {
	    	MultiLogger.log(MultiLoggerLevel.EXCEPTION, "Failed to create directory: " + propertiesDir.getAbsolutePath());
	        return false;
	    }

	    // Read existing properties if file exists
	    if (propertiesFile.exists()) {
	        try (FileInputStream fis = new FileInputStream(propertiesFile)) {
	            properties.load(fis);
	        } catch (IOException e) {
	        	MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Error reading existing properties", e);
	        }
	    }

	    // Update the properties
	    properties.setProperty("river.username", user);
	    properties.setProperty("river.password", pass);
	    properties.setProperty("river.valid", String.valueOf(valid));

	    // Save the properties back to the file
	    try (FileOutputStream fos = new FileOutputStream(propertiesFile)) {
	        // Opening the output stream truncates the file, so the full property set must already
	        // be in memory at this point.
	        properties.store(fos, "River Shop Login Information");
	        MultiLogger.log(MultiLoggerLevel.INFO, "River login credentials saved successfully");
	        return true;
	    } catch (IOException e) {
	    	MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Error saving River login properties", e);
	        return false;
	    }
	}
	
	public String getMachineId()
	{
		// Reads the machine id from the current session.
		return FileHandler.getCurrentSession().getMachineId();
	}

	/**
	 * Returns a fresh random id at once while the photo is taken and uploaded on a background
	 * thread. The caller therefore gets the id before the upload finishes and never learns whether
	 * it succeeded.
	 */
	public String takeAndUploadPhoto()
	{
		String photoId = UUID.randomUUID().toString();
		
		WebcamUtil webcam = new WebcamUtil();
		
	    new Thread(() -> webcam.takeAndUploadPhoto(false, photoId)).start();
	
        return photoId;
	}

    public boolean isOnlineGameOnly()
    {
        MultiLogger.log(MultiLoggerLevel.INFO, "Java Connector: entered isOnlineGameOnly()");
        // Reads the online-game-only flag that gotoLanding and goBack also use.
        return ConfigManager.isOnlineGameOnly();
    }

	public void setOnlineGameOnly(boolean b)
    {
        MultiLogger.log(MultiLoggerLevel.INFO, "Java Connector: setting online_game_only = " + b);
        // Changes which branch gotoLanding and goBack take on their next call.
        ConfigManager.setOnlineGameOnly(b);
    }

    public List<Integer> getRecyclerMaxBills()
    {
        // Assumes a recycler is configured; callers can check hasRecycler first.
        return ConfigManager.getRecycler().getMax_bills_per_denom();
    }

    public void setRecyclerMaxBills(int[] maxes)
    {
        MultiLogger.log(MultiLoggerLevel.WARNING, "Java Connector: entered setRecyclerMaxBills()");
        // Only an array of exactly six limits is accepted; any other length is logged and ignored.
        if(maxes.length != 6)
        {
            MultiLogger.log(MultiLoggerLevel.WARNING, "Java Connector: max bills array length invalid! returning..");
            return;
        }

        // Boxes the array into a List<Integer> to match the config setter, for example
        // [10,10,10,10,10,10].
        ConfigManager.getRecycler().setMax_bills_per_denom(Arrays.stream(maxes).boxed().collect(Collectors.toList()));
    }
}
