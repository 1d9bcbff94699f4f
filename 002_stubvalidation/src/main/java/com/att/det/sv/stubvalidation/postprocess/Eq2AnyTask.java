/*
 * Rewrites the match operators of recorded request arguments inside one service image file, then
 * writes the image back to the same path. For each stateless transaction whose operation equals
 * the operation of an entry in list, every argument of its specific transactions is updated.
 * Arguments named in that entry receive opr, and all other arguments receive the other of ANY and
 * EQUALS. The work runs after postprocessEqualToAny.sph.acquire, and release is called in finally
 * whether the file succeeds or fails.
 */
package com.att.det.sv.stubvalidation.postprocess;

import com.itko.lisa.vse.stateful.model.ArgumentType;
import com.itko.lisa.vse.stateful.model.ArgumentType.Operator;
import com.itko.lisa.vse.stateful.model.Request;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;
import com.itko.util.Parameter;
import com.itko.util.ParameterList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class Eq2AnyTask implements Runnable {

    private String vsiFile;

    private ArrayList<OperationArgsPojo> list;

    /**
     * Only ANY and EQUALS change anything; with any other operator the arguments stay as they are,
     * although the file is still rewritten.
     */
    private ArgumentType.Operator opr;

    public Eq2AnyTask(String vsiFile, ArrayList<OperationArgsPojo> list, ArgumentType.Operator opr){
        this.vsiFile = vsiFile;
        this.list = list;
        this.opr = opr;
    }
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
    	
        try{
        postprocessEqualToAny.sph.acquire();
        long i = System.currentTimeMillis();
        System.out.println("Execution of "+ vsiFile +" started");
        ServiceImage si = ServiceImageContext.readServiceImage(vsiFile);
        List<TransactionNode> stTxs = si.getStatelessTransactions();
        for(TransactionNode tn : stTxs){
            Request tnReq = tn.getRequest();
            for(OperationArgsPojo m : list){
                // A node matched by several entries is processed once per entry, so the last
                // matching entry decides the final operators. For example, with opr ANY, entries
                // naming a and then b end with b as ANY and a as EQUALS.
                if(tnReq.getOperation().equals(m.getOpr())){
                    List<Transaction> spTxs = tn.getSpecifics();

                    for(Transaction tx : spTxs){
                        Request req = tx.getRequest();
                        ParameterList pList = req.getArguments();
                        List<String> argList = m.getArgList();
                        Enumeration<Parameter> pEnum = pList.terms();

                        while(pEnum.hasMoreElements()){					
                            Parameter ele = pEnum.nextElement();
                            ArgumentType type = (ArgumentType)ele.getType();
                            Operator operator = type.getOperator();
                            if(opr.equals(Operator.ANY)){							// listed arguments become ANY, the rest EQUALS
                                // Argument keys are compared exactly, including letter case.
                                if(argList.contains(ele.getKey())){
                                	if(!operator.equals(Operator.ANY)){
                                		type.setOperator(Operator.ANY);
                                	}
                                }
                                else{
                                	type.setOperator(Operator.EQUALS);
                                }
                            }
                            else if(opr.equals(Operator.EQUALS)){				// listed arguments become EQUALS, the rest ANY
                                if(argList.contains(ele.getKey())){
                                	if(!operator.equals(Operator.EQUALS)){
                                		type.setOperator(Operator.EQUALS);
                                	}
                                }
                                else{
                                	type.setOperator(Operator.ANY);
                                }
                            }
                        }
                        req.ensureBodyIsPresent();
                    }
                }
            }
        }
        // Replaces the input file; an exception before this point leaves it unchanged.
        ServiceImageContext.writeXML(vsiFile, si);
        long j = System.currentTimeMillis();
        // As in the other timers, 125 elapsed seconds prints as 2 minute 5 second.
        i = (j - i)/1000;
        j = i%60;
        i = i/60;
        System.out.println("Execution of "+ vsiFile +" completed");
        System.out.println("Total time taken for "+vsiFile+":"+i+" minunte "+j+" second");
    
    }catch(Exception ex){
        System.out.println("ERROR occured during execution of replacing EQUALS with ANY for "+vsiFile + "\n Reason: "+ ex.getMessage());
        ex.printStackTrace();
    }finally{
    	postprocessEqualToAny.sph.release();
    }

    }
}
