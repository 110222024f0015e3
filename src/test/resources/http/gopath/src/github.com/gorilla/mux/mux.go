package mux

type Router struct{}

func NewRouter() *Router { return nil }
func (r *Router) HandleFunc(path string, f any) {}
func init() { NewRouter().HandleFunc("/users/{name}", nil) }
