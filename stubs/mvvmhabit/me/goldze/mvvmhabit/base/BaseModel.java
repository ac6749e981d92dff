// Stand-in for MVVMHabit's BaseModel: the base class a repository may extend to serve as a BaseViewModel's model.
package me.goldze.mvvmhabit.base;

public class BaseModel {
    public BaseModel() {
    }
}
