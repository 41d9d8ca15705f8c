package P0;

/** Stand-in for Play services' task-completion listener. */
public interface b_2 {
    void b(k_2 completed);
}
