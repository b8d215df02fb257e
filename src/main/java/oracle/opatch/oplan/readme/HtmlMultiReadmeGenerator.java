/*
 * Writes one HTML readme that covers several execution plans at once. Apply and switchback plans,
 * then rollback plans, each get a numbered summary list, followed by one collapsible full section
 * per plan. generateReadme fixes the order of the document: opening tags, CSS and JS come before
 * any content that calls the script functions. The blurb, note and stats helpers all write
 * fragments into the same FileWriter, with text looked up from the message bundle by a per-plan
 * prefix. Summary links and full-plan sections build their anchor and toggle IDs from the same
 * makeId calls, so each link targets its own plan's section.
 */
package oracle.opatch.oplan.readme;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.exec.api.ExeuctionPlanUtil;
import oracle.opatch.oplan.resource.OPlanBundle;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;

public class HtmlMultiReadmeGenerator extends HtmlReadmeGenerator
{
  /**
   * Bundle lookup class for most messages here; writePlansBlurb instead uses getClass() and
   * writeFullPlans uses HtmlReadmeGenerator.class, so keys must exist under those classes too.
   */
  private static final Class clazz = HtmlMultiReadmeGenerator.class;
  public HtmlMultiReadmeGenerator(ReadmeFactory rf){
    super(rf);
  }
  @Override
  public File generateReadme() throws IOException {
    File readme = getReadmeFile();
    // When assertions are enabled, the readme must not already exist as a regular file.
    assert ! readme.isFile();
    generateConfigImageFile();
    FileWriter fw = new FileWriter(readme);
    try{
      // The plans are ordered before first() is taken, so the title bar, title and config image
      // all describe the first plan after ordering.
      arrangePlansOrder();
      ExecutionPlan singleEP = ExeuctionPlanUtil.first(this.allPlans);
      fw.write("<html>\n");
      writeTitleBarTitle(fw, singleEP);
      // collapseAll runs on load, so the full-plan spans start hidden until a button or summary
      // link opens them.
      fw.write("<body onLoad='collapseAll()'>\n");
      writeCSS(fw);
      writeJS(fw);
      writeProductName(fw);
      writeTitle(fw, singleEP);
      writeTraditionalReadmeNotice(fw);
      writeConfigImage(fw, singleEP);
      // Summaries and full sections use the same two filtered lists in the same order (apply and
      // switchback first, then rollback), so the numbered summaries line up with the sections
      // below.
      writePlansBlurb(fw, ExeuctionPlanUtil.applyNswitchbacks(allPlans));
      writePlansBlurb(fw, ExeuctionPlanUtil.rollbacks(allPlans));
      writeFullPlans(fw, ExeuctionPlanUtil.applyNswitchbacks(allPlans));
      writeFullPlans(fw, ExeuctionPlanUtil.rollbacks(allPlans));
      writeTraditionalReadmeBody(fw);
      writeCopyRight(fw);
      fw.write("</body>\n");
      fw.write("</html>\n");
    }finally{
      // The writer is closed even when a write fails; the IOException still reaches the caller.
      fw.close();
    }
    return readme;
  }

  protected void writePlansBlurb(FileWriter fw,  List<ExecutionPlan> plans)
    throws IOException {
    // An empty list writes nothing, not even the heading.
    if ( plans.size() < 1) return; //return if there is no input
    // The heading key comes from the first plan only, so every plan in the list is expected to
    // share its operation category.
    String operation = ReadmeFactory.getOperationBundlePropertySuffixKey(plans.get(0));
    String msg = OPlanBundle.getMessage(getClass(), "AVAILABLE_"+operation+"_STRATEGY",
					"<h2>", "</h2>");
    fw.write(msg);    
    fw.write("<ol>");    
    for(ExecutionPlan plan:plans){
      fw.write("<li>");      
      writePlanBlurb(fw, plan, true, true);
      fw.write("</li>");    
    }
    fw.write("</ol>");
  }

  protected void writeFullPlans(FileWriter fw,  final List<ExecutionPlan> plans)
    throws IOException {
    for(ExecutionPlan plan:plans){
      // The title is taken as plain text here and also feeds makeId, so the header anchor matches
      // the href built in writePlanBlurb.
      String prefixHeader = rf.getBundleMessagePrefix(plan);      
      String titleMesgHeader = OPlanBundle.getPrefixedMessage(HtmlReadmeGenerator.class,
						   prefixHeader, "TITLE", "", "");            
    
      fw.write("<hr/>");
      String hideShowID = makeId("hideShow", plan);
      String buttonID = makeId("button", plan);
      fw.write("<h2 id='"+ makeId(titleMesgHeader, plan)+"'>");      
      fw.write(titleMesgHeader);      
      fw.write("<input type='button' id='"+buttonID+"' class=\"buttonposition\" onclick=\"toggleDiv('"+hideShowID+"','"+buttonID+"')\" value='Hide Steps'/>");
      fw.write("</h2>");
      fw.write("<script>");
      // Inline script placed right after the button, so the span and button IDs are passed to
      // callOnLoad for this plan.
      fw.write("callOnLoad('"+hideShowID+"','"+buttonID+"')");
      fw.write("</script>");
      
      fw.write("<span id='"+hideShowID+"' class=\"fullPlanSpan\">");
      // Both flags are false because the header above already shows the title; for a switchback
      // plan this writes nothing at all.
      writePlanBlurb(fw, plan, false, false);

      writePlanNote(fw, plan);
      
      writeTOC(fw, plan);
      
      writeBody(fw, plan);
      fw.write("</span>");
    }
  }

  
  protected void writePlanBlurb(FileWriter fw, ExecutionPlan plan, boolean writeTitle, boolean writeDetailedLink)
    throws IOException {
    if(plan.getAutomation().getOperation().equals(Operation.SWITCHBACK)){
      // For a switchback plan the blurb is written if either flag is set. The opt/not-opt list and
      // the stats are skipped.
      writeSwitchbackBlurb(fw, plan, (writeTitle|| writeDetailedLink));
      return;
    }
    String prefix = rf.getBundleMessagePrefix(plan);
    String title =  OPlanBundle.getPrefixedMessage(clazz, prefix, "TITLE", "", "");
    String id = makeId(title, plan);
    String hideShowID = makeId("hideShow", plan);    
    String buttonID = makeId("button", plan);    
    // showDiv expands the target section before the browser follows the anchor, so the link lands
    // on visible steps.
    String onclick = 
     "onclick=\"showDiv('"+hideShowID+"','"+buttonID+"')\"";
    String link = 
      "<a "+onclick+" href=\"#"+id+"\">"+title+"</a>";
    if(writeTitle) {
      fw.write("<span  class='blurbTitle'>");      
      fw.write(link+":");
      fw.write("</span>");      

      fw.write("<span class='blurbMessage'>");      
      fw.write(OPlanBundle.getPrefixedMessage(clazz, prefix, "MESSAGE", "<b>", "</b>"));
      fw.write("</span>");      
    
    }
    fw.write("<ul>");
    fw.write("<li>");
    fw.write(OPlanBundle.getPrefixedMessage(clazz, prefix, "THIS_STRATEGY_IS_OPT_FOR", "<b>", "</b>"));
    fw.write(OPlanBundle.getPrefixedMessage(clazz, prefix, "OPT", "<b>", "</b>"));
    fw.write("</li>");

    fw.write("<li>");
    fw.write(OPlanBundle.getPrefixedMessage(clazz, prefix, "THIS_STRATEGY_IS_NOT_OPT_FOR", "<b>", "</b>"));
    fw.write(OPlanBundle.getPrefixedMessage(clazz, prefix, "NOPT", "<b>", "</b>"));
    fw.write("</li>");
    // Written inside the open list, so the stats appear as further bullets after the opt and
    // not-opt entries.
    writePlanStats(fw, plan);    
    fw.write("</ul>");

    if(writeDetailedLink) {
      fw.write("<span class='blurbMessage'>");      
      fw.write(OPlanBundle.getMessage(clazz, "CLICK_HERE_FOR_DETAILED", link));
      fw.write("</span>");      
      fw.write("<br/><br/>");
    
    }
  }

  protected void writeSwitchbackBlurb(FileWriter fw, ExecutionPlan plan,
				      boolean writeblurb)
    throws IOException  {
    if(!writeblurb) return;
    String prefix = rf.getBundleMessagePrefix(plan);
    String title =  OPlanBundle.getPrefixedMessage(clazz, prefix, "TITLE", "", "");
    String id = makeId(title, plan);    
    String hideShowID = makeId("hideShow", plan);
    String buttonID = makeId("button", plan);    
    String onclick = 
     "onclick=\"showDiv('"+hideShowID+"','"+buttonID+"')\"";
    String link = 
      "<a "+onclick+" href=\"#"+id+"\">"+title+"</a>";
    fw.write("<span class='blurbMessage'>");      
    // Unlike the non-switchback blurb, the message is fetched without bold wrappers.
    fw.write(OPlanBundle.getPrefixedMessage(clazz, prefix, "MESSAGE"));
    fw.write("</span>");      
    fw.write("<br/>");
    fw.write("<span class='blurbMessage'>");      
    fw.write(OPlanBundle.getMessage(clazz, "CLICK_HERE_FOR_DETAILED", link));
    fw.write("</span>");      
    fw.write("<br/><br/>");
  }
  
  private void writePlanNote(FileWriter fw, ExecutionPlan plan)
    throws IOException  {
    String prefix = rf.getBundleMessagePrefix(plan);
    
    String global = OPlanBundle.getMessageNE(clazz, "GLOBAL_PLAN_NOTE", "<li>", "</li>",
				     "<b>", "</b>");
    String local = OPlanBundle.getPrefixedMessageNE(clazz, prefix, "PLAN_NOTE", "<li>",
				     "</li>", "<b><i>", "</i></b>");
    //lookup if the plan's automation is an out of place apply and if there exists a switchback plan
    boolean writeSwitchbackNote = false;    
    // Searches every plan known to the factory, not only the list being written; sbplan is null
    // when there is no switchback plan.
    ExecutionPlan sbplan = 
      ExeuctionPlanUtil.first(ExeuctionPlanUtil.switchbacks(rf.getPlans()));
    // For an out-of-place apply that has a switchback plan, the plan-specific note is replaced by
    // the switchback note plus the switchback blurb.
    if(DeploymentType.OUT_OF_PLACE.equals(plan.getAutomation().getDeploymentType()) 
       && Operation.APPLY.equals(plan.getAutomation().getOperation()) && sbplan != null) {
      writeSwitchbackNote = true;
      local=null;
    }

    // The NE lookups are treated as absent when null, so a plan with no notes gets no "important
    // note" block.
    if(global == null && local == null && writeSwitchbackNote == false) return;
    fw.write("<p>");
    fw.write("<b>");
    fw.write(OPlanBundle.getMessage(clazz, "IMPORTANT_NOTE"));
    fw.write("</b>");
    fw.write("<ul>");
    if(global != null) {
      fw.write(global);
    }
    if(local != null) {
      fw.write(local);
    }
    if(writeSwitchbackNote){
      String str = OPlanBundle.getPrefixedMessageNE(clazz, prefix, "OplaceApplyRolling-SWITCHBACK-PLAN_NOTE", "<li>",
				     "</li>", "<b><i>", "</i></b>");
      fw.write(str);

      fw.write("<li>");
      // The switchback plan's own blurb is nested here, with its link to that plan's full section.
      writeSwitchbackBlurb(fw, sbplan, true);
      fw.write("</li>");
    }

    fw.write("</ul>");
    fw.write("</p>");
  }

  protected void writePlanStats(FileWriter fw, ExecutionPlan plan) 
    throws IOException {    
    // The first entry is the headline and the rest are details; for example, three strings give
    // one bullet followed by a nested list of two.
    List<String> strs = rf.getStepsStats(plan, "<b><i>","</i></b>");
    // When assertions are enabled, at least one detail line beyond the headline is required.
    assert(strs.size()>1);
    fw.write("<li>");
    fw.write(strs.get(0));
    fw.write("</li>");
    // The nested list is written as a sibling after the headline item, inside the caller's open
    // list.
    fw.write("<ul>");    
    for(int i=1; i< strs.size(); i++){
      fw.write("<li>");
      fw.write(strs.get(i));
      fw.write("</li>");      
    }              
    fw.write("</ul>");    
  }

  
}
