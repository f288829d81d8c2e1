/*
 * Builds a 0/1 knapsack model and solves it. Each item gets one boolean decision. Total weight is
 * capped at the capacity and total value is maximized. A single phase runs for 10000 iterations,
 * then the chosen items, the totals, the status and the statistics are printed.
 */
import ixtedex.*;

/**
 * Knapsack: chooses items of the most value whose weight stays within the capacity.
 */
public class Knapsack
{
	public static void main(String[] args)
	{
		long[] weights = { 10, 60, 30, 40, 30, 20, 20, 2 };
		long[] values = { 1, 10, 15, 40, 60, 90, 100, 15 };
		long capacity = 102;
		IxteDex solver = new IxteDex();
		LSModel model = solver.getModel();
		LSExpression[] chosen = new LSExpression[weights.length];
		LSExpression weight = model.createExpression(LSOperator.Sum);
		LSExpression value = model.createExpression(LSOperator.Sum);
		for (int i = 0; i < weights.length; i++)
		{
			chosen[i] = model.createExpression(LSOperator.Bool);
			// Each term is chosen[i] times the item's weight, so an unchosen item adds 0; choosing
			// item 3 adds 40.
			weight.addOperand(model.createExpression(LSOperator.Prod, chosen[i], model.createConstant(weights[i])));
			value.addOperand(model.createExpression(LSOperator.Prod, chosen[i], model.createConstant(values[i])));
		}
		model.addConstraint(model.createExpression(LSOperator.Leq, weight, model.createConstant(capacity)));
		model.addObjective(value, LSObjectiveDirection.Maximize);
		// The model is closed before solve(), since solving an open model raises an Api error.
		model.close();
		solver.createPhase().setIterationLimit(10000);
		solver.solve();
		System.out.print("Chosen items:");
		for (int i = 0; i < weights.length; i++)
		{
			// Boolean decisions read back as 0 or 1.
			if (chosen[i].getValue() == 1)
			{
				System.out.print(" " + i);
			}
		}
		System.out.println();
		System.out.println("Value " + value.getValue() + ", weight " + weight.getValue() + " of " + capacity);
		System.out.println("Status " + solver.getSolution().getStatus());
		System.out.println("Statistics: " + solver.getStatistics());
		// After delete(), any further call on this solver or its expressions raises an Api error.
		solver.delete();
	}
}
