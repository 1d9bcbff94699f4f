/*
 * Rewrites one service image file in place. For each stateless transaction node whose request
 * operation equals an entry's operation, each response body that is null or exactly equals the
 * entry's inresp is replaced by the entry's outresp. This is done first in the node's own
 * responses and then in each specific transaction's responses, and the image is then written back
 * to the same path.
 */
package com.att.det.sv.stubvalidation.postprocess;

import com.itko.lisa.vse.stateful.model.Request;
import com.itko.lisa.vse.stateful.model.Response;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces matching response bodies in one .vsi file, at both the stateless node level and in each
 * specific transaction. Like Eq2AnyTask, it holds postprocessEqualToAny.sph while it reads,
 * rewrites and writes the file.
 */
public final class Null2ExceptionTask implements Runnable {
	private String vsiFile = null;
	private ArrayList<OperationResponsePojo> list = null;

	public Null2ExceptionTask(String vsiFile, ArrayList<OperationResponsePojo> list) {
		this.vsiFile = vsiFile;
		this.list = list;
	}

	public void run() {

		try {
			postprocessEqualToAny.sph.acquire();

			long i = System.currentTimeMillis();
			System.out.println("Execution of " + vsiFile + " started");

			ServiceImage si = ServiceImageContext.readServiceImage(vsiFile);
			List<TransactionNode> stTxs = si.getStatelessTransactions();
			
			// Entries are applied in list order against the same bodies, so a body changed by one
			// entry can match again: if entry A maps X to Y and a later entry B for the same
			// operation maps Y to Z, the body ends as Z.
			for (TransactionNode tn : stTxs) {
				Request tnReq = tn.getRequest();
				for (OperationResponsePojo m : list) {
					if (!tnReq.getOperation().equals(m.getOpr())) continue;
					List<Response> l = tn.getResponses();					
					for(Response rp:l){
						if(rp.isBodyAvailable()){
							String resp = rp.getBodyAsString();
							// The match is an exact string compare, so the whitespace and line
							// breaks in inresp must equal those of the stored body.
							if(resp == null || resp.equals(m.getInresp())) 
								rp.setBody(m.getOutresp());							
						}else{
							System.out.println("Response body is missing");
						}
					}
					List<Transaction> spTxs = tn.getSpecifics();					
					for(Transaction tx : spTxs){
						List<Response> list = tx.getResponses();						
						for(Response rp:list){
							if(rp.isBodyAvailable()){
								String resp = rp.getBodyAsString();
								if(resp == null || resp.equals(m.getInresp())) 
									rp.setBody(m.getOutresp());								
							}else{
								System.out.println("Response body is missing");
							}
						}
					}					
				}
				// Runs for every node, whether or not any entry matched its operation.
				tnReq.ensureBodyIsPresent();
			}
			
			ServiceImageContext.writeXML(vsiFile, si);

			long j = System.currentTimeMillis();
			i = (j - i) / 1000;
			j = i % 60;
			i = i / 60;
			System.out.println("Execution of " + vsiFile + " completed");
			System.out.println("Total time taken for " + vsiFile + ":"
					+ (i) + " minunte " + j + " second");

		} catch (Exception ex) {
			System.out.println("ERROR occured during execution of replacing Null response with Exception response for " + vsiFile + "\n Reason: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			postprocessEqualToAny.sph.release();
		}

	}
}
